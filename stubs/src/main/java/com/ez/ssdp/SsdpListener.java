/*
 * Stand-in for the outside SSDP library, which can't be had: told of services coming and going.
 */
package com.ez.ssdp;

public interface SsdpListener {

	void serviceUpdated(SsdpServiceInfo oldInfo, SsdpServiceInfo newInfo);

	void serviceOnline(SsdpServiceInfo info);

	void serviceOffline(SsdpServiceInfo info);

	void serviceExpired(SsdpServiceInfo info);
}
