/*
 * Stand-in for the outside SSDP library, which can't be had: one announced service.
 */
package com.ez.ssdp;

import java.util.Set;

public class SsdpServiceInfo {

	private final String serviceType;
	private final ServiceLocation location;
	private final Set<String> environments;
	final long expiresAt;

	SsdpServiceInfo(String serviceType, ServiceLocation location, Set<String> environments, long expiresAt) {
		this.serviceType = serviceType;
		this.location = location;
		this.environments = environments;
		this.expiresAt = expiresAt;
	}

	public String getServiceType() {
		return serviceType;
	}

	public ServiceLocation getLocation() {
		return location;
	}

	/**
	 * @return the announced "name;id" entries
	 */
	public Set<String> getEnvironments() {
		return environments;
	}

	public String toString() {
		return serviceType + " at " + location + " " + environments;
	}
}
