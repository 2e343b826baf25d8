/*
 * Sets up the SSDP network and protocol services, runs them as one unit and exposes the running
 * protocol service through the static registry. The constructor picks a host address and builds
 * one shared configuration. start brings up the network layer before the protocol layer and
 * publishes only when both are running; stop undoes this. The registry holds one service at a
 * time, so calls to start and stop must alternate.
 */
package com.ez.eclient.environment.ssdp;

import com.ez.ssdp.SsdpNetworkService;
import com.ez.ssdp.SsdpService;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the ssdp service and publishes it into the SsdpServiceRegistry.
 * 
 * 
 */
public class SsdpServiceBootstrap {
  public static final String COPYRIGHT = "\n" + //
      "\n" + //
      "Licensed Materials - Property of Acme Ltd.\n" + //
      "5737-B16\n" + //
      "\ufffd\ufffd Copyright Acme Ltd. 2003, 2016.\n" + //
      "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //
      "restricted by GSA ADP Schedule Contract with Acme Ltd.\n" + //
      "\n";

  private Logger L = LoggerFactory.getLogger(getClass());

  public static final String SSDP_HOST_DEFAULT = "localhost";
  public static final int SSDP_PORT = 1901;

  /**
   * Created eagerly when the class loads, so the network address lookup in the constructor runs at
   * that point.
   */
  private static SsdpServiceBootstrap INSTANCE = new SsdpServiceBootstrap();

  public static SsdpServiceBootstrap getInstance() {
    return INSTANCE;
  }

  private final SsdpNetworkService netService;
  private final SsdpService ssdpService;
  private final Configuration config = new BaseConfiguration();

  /**
   * Default constructor.
   */

  public SsdpServiceBootstrap() {
    // Both services are built from this same configuration, so every setting must be in place
    // before either is constructed.
    config.setProperty("ssdp.server.host", getHostIpAddress());
    config.setProperty("ssdp.announce_self", false);
    config.setProperty("ssdp.port", SSDP_PORT);
    netService = new SsdpNetworkService(config);
    ssdpService = new SsdpService(config);
    ssdpService.setNetworkCallback(netService);
  }

  public synchronized void start() {
    netService.start();
    try {
      ssdpService.start();
    }
    catch (Exception ex) {
      try {
        netService.stop();
      }
      catch (Exception anotherEx) {
        L.error("Unexpected.", anotherEx);
      }
      if (ex instanceof RuntimeException)
        throw (RuntimeException) ex;
      throw new RuntimeException(ex);
    }
    SsdpServiceRegistry.publish(ssdpService);
  }

  public synchronized void stop() {
    // Unpublishing throws IllegalStateException when nothing is published, and this happens before
    // either service is stopped. Later stop failures are only logged, so the second stop still
    // runs.
    SsdpServiceRegistry.unpublish();
    try {
      ssdpService.stop();
    }
    catch (Exception ex) {
      L.error("Unexpected.", ex);
    }
    try {
      netService.stop();
    }
    catch (Exception ex) {
      L.error("Unexpected.", ex);
    }
  }

  /**
   * Returns the first collected address, in the order the interfaces and their addresses are
   * enumerated, or localhost when none were found.
   */
  private String getHostIpAddress() {
    String hostAddress = null;
    List<String> ips = getHostIpAddresses();
    if (ips.size() > 0) {
      // pick off the first one
      hostAddress = ips.get(0);
      // log error
      L.error("Few host address, picking one: {}", hostAddress);
    }
    else if (ips.size() == 0) {
      hostAddress = SSDP_HOST_DEFAULT;
      L.error("Can't get host address, fallback to default: {}", SSDP_HOST_DEFAULT);
    }
    return hostAddress;
  }

  /**
   * Collects the addresses of interfaces that are up and skips link-local ones; loopback addresses
   * are kept. If the interface list can't be read, the result is empty. An interface whose state
   * can't be read counts as down.
   */
  private List<String> getHostIpAddresses() {
    List<String> ips = new LinkedList<String>();
    Enumeration<NetworkInterface> interfaces = null;
    try {
      interfaces = NetworkInterface.getNetworkInterfaces();
    }
    catch (SocketException e) {
      L.error("Unexpected error", e);
    }
    if (interfaces != null) {
      while (interfaces.hasMoreElements()) {
        NetworkInterface networkInterface = interfaces.nextElement();
        List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
        boolean up = false;

        try {
          up = networkInterface.isUp();
        }
        catch (SocketException e) {
          L.error("Unexpected error", e);
        }
        if (up) {
          for (InterfaceAddress interfaceAddress : interfaceAddresses) {
            if (!interfaceAddress.getAddress().isLinkLocalAddress()) {
              ips.add(interfaceAddress.getAddress().getHostAddress());
            }
          }
        }
      }
    }
    return ips;
  }
}
