package com.ez.eclient.environment;

import java.util.Map;

/**
 * Reads and rescans the environments announced over SSDP.
 */
public interface EnvironmentService {

	/**
	 * @return the set of all discovered environments
	 */
	public Map<String, Environment> getEnvironments();

	/**
	 * Re-scan the environments
	 */
	public void refresh();

}
