package com.ez.eclient.environment.ssdp;

import com.ez.ssdp.SsdpService;

/**
 * Simple static registry for the ssdp service instance.
 * 
 * 
 */
public class SsdpServiceRegistry {

	/**
	 * Lock object that guards every read and write of INSTANCE.
	 */
	private static Object LOCK = new Object();
	private static SsdpService INSTANCE;

	/**
	 * Only one service may be published at a time; publishing again before unpublish throws.
	 */
	static void publish(SsdpService service) {
		synchronized (LOCK) {
			if (INSTANCE != null)
				throw new IllegalStateException("Already set.");
			INSTANCE = service;
		}
	}

	static void unpublish() {
		synchronized (LOCK) {
			if (INSTANCE == null)
				throw new IllegalStateException("Not set.");
			INSTANCE = null;
		}
	}

	/**
	 * Static access point to the published service.
	 * 
	 * @return the published ssdp service
	 */
	public static SsdpService getDefault() {
		synchronized (LOCK) {
			if (INSTANCE == null)
				throw new IllegalStateException("Not set.");
			return INSTANCE;
		}
	}
}
