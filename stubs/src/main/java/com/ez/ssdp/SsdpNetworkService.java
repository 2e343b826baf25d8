/*
 * Stand-in for the outside SSDP library, which can't be had: receives unicast datagrams on the
 * loopback address, port "ssdp.port", and hands each to the joined SsdpService. It joins no
 * multicast group and sends nothing.
 */
package com.ez.ssdp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.commons.configuration.Configuration;

public class SsdpNetworkService {

	private final Configuration config;
	private DatagramSocket socket;
	SsdpService service;

	public SsdpNetworkService(Configuration config) {
		this.config = config;
	}

	public void start() {
		final DatagramSocket s;
		try {
			s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), config.getInt("ssdp.port")));
		} catch (IOException e) {
			throw new IllegalStateException("Can't listen for SSDP.", e);
		}
		socket = s;
		Thread receiver = new Thread("ssdp-receiver") {
			public void run() {
				byte[] buffer = new byte[8192];
				while (!s.isClosed()) {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					try {
						s.receive(packet);
						service.receive(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
					} catch (IOException e) {
						// closed by stop
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		};
		receiver.setDaemon(true);
		receiver.start();
	}

	public void stop() {
		socket.close();
	}
}
