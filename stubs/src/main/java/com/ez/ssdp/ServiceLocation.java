/*
 * Stand-in for the outside SSDP library, which can't be had: where a service is reached.
 */
package com.ez.ssdp;

public class ServiceLocation {

	private final String protocol;
	private final String host;
	private final int port;

	public ServiceLocation(String protocol, String host, int port) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ServiceLocation)) {
			return false;
		}
		ServiceLocation other = (ServiceLocation) obj;
		return protocol.equals(other.protocol) && host.equals(other.host) && port == other.port;
	}

	public int hashCode() {
		return (protocol.hashCode() * 31 + host.hashCode()) * 31 + port;
	}

	public String toString() {
		return protocol + "://" + host + ":" + port;
	}
}
