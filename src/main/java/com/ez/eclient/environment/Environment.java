/*
 * Value object describing one discovered environment by id, display name and a set of service
 * locations. The update methods never modify this instance; resetLocation, addLocation and
 * removeLocation each build a new Environment with the same id. Equality and hash code use only
 * the id, so two instances with different names or locations still compare equal.
 */
package com.ez.eclient.environment;

import com.ez.ssdp.ServiceLocation;

import java.util.HashSet;
import java.util.Set;

/**
 * Information about an environment: its id, name and service locations.
 */
public class Environment {

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public Set<ServiceLocation> getLocations() {
		return locations;
	}

	/**
	 * All three arguments must be non-null, and the location set is copied, so later changes to
	 * the caller's set do not leak in.
	 */
	public Environment(String id, String name, Set<ServiceLocation> locations) {
		if (id == null) {
			throw new IllegalArgumentException("id");
		}
		if (name == null) {
			throw new IllegalArgumentException("name");
		}
		if (locations == null) {
			throw new IllegalArgumentException("locations");
		}
		this.id = id;
		this.name = name;
		this.locations = new HashSet<ServiceLocation>(locations);
	}

	/**
	 * Replaces every location with the given one; a null location gives an environment with no
	 * locations.
	 */
	Environment resetLocation(String name, ServiceLocation location) {
		HashSet<ServiceLocation> newlocs = new HashSet<ServiceLocation>();
		if (location != null) {
			newlocs.add(location);
		}
		return new Environment(this.id, name, newlocs);
	}

	Environment addLocation(String name, ServiceLocation location) {
		HashSet<ServiceLocation> newlocs = new HashSet<ServiceLocation>();
		newlocs.addAll(this.locations);
		newlocs.add(location);
		return new Environment(this.id, name, newlocs);
	}

	/**
	 * Removing a location that is absent leaves the set unchanged but still applies the new name.
	 */
	Environment removeLocation(String name, ServiceLocation location) {
		HashSet<ServiceLocation> newlocs = (HashSet<ServiceLocation>) this.locations
				.clone();
		newlocs.remove(location);
		return new Environment(this.id, name, newlocs);
	}

	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[");
		b.append(" name: ");
		b.append(this.name);
		b.append(" id: ");
		b.append(this.id);
		for (ServiceLocation l : this.locations) {
			b.append(", l: ");
			b.append(l);
		}
		b.append(" ]");
		return b.toString();
	}

	/**
	 * Uses only id, to match equals; with prime 31 and seed 1 the result is 31 + id.hashCode().
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id.hashCode();
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Environment other = (Environment) obj;
		if (!id.equals(other.id))
			return false;
		return true;
	}

	private String id;
	private String name;
	private HashSet<ServiceLocation> locations;
	
	
	
	public static final String COPYRIGHT = 
			"\n\n" +
			"Licensed Materials - Property of Sample Vendor\n" +
			"5737-B16\n" +
			"\ufffd\ufffd Copyright Sample Vendor Inc. 2003, 2016.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n";
	

}
