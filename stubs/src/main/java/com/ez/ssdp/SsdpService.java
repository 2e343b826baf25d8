/*
 * Stand-in for the outside SSDP library, which can't be had: keeps the services announced by
 * NOTIFY datagrams (headers NT, NTS, USN, LOCATION, CACHE-CONTROL, X-ENVIRONMENTS), tells the
 * listeners, and expires services not renewed within their max-age.
 */
package com.ez.ssdp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.configuration.Configuration;

public class SsdpService {

	private final Map<String, SsdpServiceInfo> services = new LinkedHashMap<String, SsdpServiceInfo>();
	private final List<SsdpListener> listeners = new CopyOnWriteArrayList<SsdpListener>();
	private Timer expiry;

	public SsdpService(Configuration config) {
	}

	public void setNetworkCallback(SsdpNetworkService net) {
		net.service = this;
	}

	public void start() {
		expiry = new Timer("ssdp-expiry", true);
		expiry.schedule(new TimerTask() {
			public void run() {
				expire();
			}
		}, 500, 500);
	}

	public void stop() {
		expiry.cancel();
	}

	public void addListener(SsdpListener listener) {
		listeners.add(listener);
	}

	public void removeListener(SsdpListener listener) {
		listeners.remove(listener);
	}

	public List<SsdpServiceInfo> getSsdpServices() {
		synchronized (services) {
			return new ArrayList<SsdpServiceInfo>(services.values());
		}
	}

	void receive(String datagram) {
		if (!datagram.startsWith("NOTIFY")) {
			return;
		}
		Map<String, String> headers = new HashMap<String, String>();
		for (String line : datagram.split("\r?\n")) {
			int i = line.indexOf(':');
			if (i > 0) {
				headers.put(line.substring(0, i).trim().toUpperCase(), line.substring(i + 1).trim());
			}
		}
		String usn = headers.get("USN");
		if ("ssdp:alive".equals(headers.get("NTS"))) {
			String[] location = headers.get("LOCATION").split("://|:");
			String maxAge = headers.getOrDefault("CACHE-CONTROL", "max-age=1800").replaceAll("\\D", "");
			String envs = headers.getOrDefault("X-ENVIRONMENTS", "");
			SsdpServiceInfo info = new SsdpServiceInfo(headers.get("NT"),
					new ServiceLocation(location[0], location[1], Integer.parseInt(location[2])),
					new HashSet<String>(Arrays.asList(envs.isEmpty() ? new String[0] : envs.split("\\s*,\\s*"))),
					System.currentTimeMillis() + 1000L * Integer.parseInt(maxAge));
			SsdpServiceInfo old;
			synchronized (services) {
				old = services.put(usn, info);
			}
			for (SsdpListener l : listeners) {
				if (old == null) {
					l.serviceOnline(info);
				} else {
					l.serviceUpdated(old, info);
				}
			}
		} else if ("ssdp:byebye".equals(headers.get("NTS"))) {
			SsdpServiceInfo old;
			synchronized (services) {
				old = services.remove(usn);
			}
			if (old != null) {
				for (SsdpListener l : listeners) {
					l.serviceOffline(old);
				}
			}
		}
	}

	private void expire() {
		List<SsdpServiceInfo> expired = new ArrayList<SsdpServiceInfo>();
		synchronized (services) {
			for (Iterator<SsdpServiceInfo> i = services.values().iterator(); i.hasNext();) {
				SsdpServiceInfo info = i.next();
				if (info.expiresAt <= System.currentTimeMillis()) {
					i.remove();
					expired.add(info);
				}
			}
		}
		for (SsdpServiceInfo info : expired) {
			for (SsdpListener l : listeners) {
				l.serviceExpired(info);
			}
		}
	}
}
