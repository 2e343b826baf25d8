/*
 * Keeps a map from environment id to Environment, built from SSDP announcements of type
 * ez:zookeeper, where each announcement names its environments as name;id entries. start scans the
 * services already known, then registers a listener. Online and update events replace an
 * environment's locations, while offline and expiry events remove one location and drop the
 * environment once it has none. The map is read and written only under one lock object, and
 * setSsdpService must be called before start.
 */
package com.ez.eclient.environment;

import com.ez.eclient.environment.internal.LogUtil;
import com.ez.eclient.environment.internal.Messages;
import com.ez.ssdp.SsdpListener;
import com.ez.ssdp.SsdpService;
import com.ez.ssdp.SsdpServiceInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EnvironmentServiceImpl implements EnvironmentService {

	public static final String SERVICE_ID = "com.ez.eclient.environment.EnvironmentService";

	private static final String SERVICE_TYPE = "ez:zookeeper";

	private static final char ENV_NAME_SEP = ';';

	private Logger log = LoggerFactory.getLogger(getClass());

	private SsdpService ssdp;

	private final Object lock = new Object();

	/**
	 * Keyed by environment id and guarded by lock.
	 */
	private HashMap<String, Environment> envs = new HashMap<String, Environment>();

	private SsdpListener ssdpListener;

	public Map<String, Environment> getEnvironments() {
		synchronized (this.lock) {
			// Returns a shallow copy so callers can iterate without holding the lock; the
			// Environment objects themselves are shared.
			return (Map<String, Environment>) this.envs.clone();
		}
	}

	public void refresh() {
		synchronized (this.lock) {
			// Clearing first means environments whose servers are no longer listed disappear after
			// the rescan.
			this.envs.clear();
			initializeServices();
		}
	}

	void setSsdpService(SsdpService ssdp) {
		synchronized (this.lock) {
			this.ssdp = ssdp;
		}
	}

	void start() {
		synchronized (this.lock) {
			if (ssdp == null) {
				throw new IllegalStateException("ssdp service not set");
			}
			ssdpListener = new SsdpListener() {
				// An update is handled like a fresh online announcement using the new info si; the
				// previous info is ignored.
				public void serviceUpdated(SsdpServiceInfo s, SsdpServiceInfo si) {
					if (shouldCare(si)) {
						onServiceOnline(si);

					}
				}

				public void serviceOnline(SsdpServiceInfo si) {
					if (shouldCare(si)) {
						onServiceOnline(si);
					}
				}

				public void serviceOffline(SsdpServiceInfo si) {
					if (shouldCare(si)) {
						onServiceOffline(si);
					}
				}

				public void serviceExpired(SsdpServiceInfo si) {
					if (shouldCare(si)) {
						onServiceOffline(si);
					}
				}
			};
			// The scan runs before the listener is registered, and both happen under the lock, so
			// callbacks that fire right after registration wait until start returns.
			initializeServices();
			ssdp.addListener(ssdpListener);
		}
	}

	void stop() {
		synchronized (this.lock) {
			// Only detaches the listener; the collected environments and the ssdp reference are
			// kept.
			ssdp.removeListener(ssdpListener);
		}
	}

	private void initializeServices() {
		for (SsdpServiceInfo s : this.ssdp.getSsdpServices()) {
			if (!shouldCare(s)) {
				continue;
			}
			Set<String[]> envsInfo = getEnvNames(s);
			for (String[] ei : envsInfo) {
				String name = ei[0];
				String id = ei[1];
				Environment e = this.envs.get(id);
				if (null == e) {
					envs.put(id, new Environment(id, name, Collections
							.singleton(s.getLocation())));
				} else if (!e.getName().equals(name)) {
					String msg = String.format(
							"Environment name clash: [%s %s %s] vs [%s %s %s]",
							id, e.getName(), e.getLocations(), id, name, s
									.getLocation());
					LogUtil
							.log(IStatus.ERROR, Messages.getString(
									EnvironmentServiceImpl.class,
									"log.error.environment.name.clash",
									new String[] { id, e.getName(),
											e.getLocations() + "", id, name,
											s.getLocation() + "" }));
					log.error(msg);
				} else {
					// Same id and same name: the location is added, so two servers both announcing
					// prod;42 yield one environment with two locations.
					envs.put(id, e.addLocation(name, s.getLocation()));
				}
			}
		}
		for (Environment e : envs.values()) {
			String msg = "Discovered environments: " + e;
			LogUtil
					.log(IStatus.ERROR, Messages.getString(
							EnvironmentServiceImpl.class,
							"log.error.discovered.environments",
							new String[] { e + "" }));
			log.info(msg);
		}
	}

	private void onServiceOnline(SsdpServiceInfo si) {
		log.debug("New configuration server online: " + si);
		synchronized (this.lock) {
			Set<String[]> envsInfo = getEnvNames(si);
			for (String[] env : envsInfo) {
				String name = env[0];
				String id = env[1];
				if (this.envs.containsKey(id)) {
					log.debug(String.format("Environment already listed %s, updating to %s", Arrays.toString(env), si.getLocation()));
					Environment e = this.envs.get(id);
					if (!e.getName().equals(name)) {
						String msg = String
								.format(
										"Environment %s: name changed: %s=>%s",
										id, e.getName(), name);
						LogUtil
								.log(IStatus.WARNING, Messages.getString(
										EnvironmentServiceImpl.class,
										"log.warning.name.changed", new String[] {
												id, e.getName(), name }));
						log.warn(msg);
					}
					// An existing environment is reset to this single location and takes the
					// announced name, so other servers' locations for the id are dropped until
					// they announce again.
					e = e.resetLocation(name, si.getLocation());
					this.envs.put(id, e);
				} else {
					Environment e = new Environment(id, name, Collections
							.singleton(si.getLocation()));
					String msg = "New environment: " + e;
					LogUtil
							.log(IStatus.INFO, Messages.getString(
									EnvironmentServiceImpl.class,
									"log.info.new.environment",
									new String[] { e.toString() }));
					log.debug(msg);
					this.envs.put(id, e);
				}
			}
		}
	}

	private void onServiceOffline(SsdpServiceInfo si) {
		log.debug("Configuration server said bye: " + si);
		synchronized (this.lock) {
			Set<String[]> envsInfo = getEnvNames(si);
			for (String[] env : envsInfo) {
				String name = env[0];
				String id = env[1];
				if (this.envs.containsKey(id)) {
					log.debug("Updating environment: " + Arrays.toString(env));
					Environment e = this.envs.get(id);
					if (!e.getName().equals(name)) {
						String msg = String
								.format(
										"Environment %s: name changed: %s=>%s",
										id, e.getName(), name);
						LogUtil
								.log(IStatus.WARNING, Messages.getString(
										EnvironmentServiceImpl.class,
										"log.warning.name.changed", new String[] {
												id, e.getName(), name }));
						log.warn(msg);
					}
					e = e.removeLocation(name, si.getLocation());
					// An environment with no locations left is removed, so a later announcement
					// recreates it from scratch.
					if (e.getLocations().size() > 0) {
						this.envs.put(id, e);
					} else {
						this.envs.remove(id);
					}
				} else {
					log.debug("Environment not registered: " + Arrays.toString(env));
				}
			}
		}
	}

	// Should we care for and listen to this SSDP service
	private boolean shouldCare(SsdpServiceInfo si) {
		// Lower-cases the announced type, so EZ:ZooKeeper also matches.
		return si.getServiceType().toLowerCase().equals(SERVICE_TYPE);
	}

	// Parses "name;id" entries into [lower-cased name, id] pairs
	private Set<String[]> getEnvNames(SsdpServiceInfo si) {
		Set<String> names = si.getEnvironments();
		// Arrays compare by identity, so duplicate entries are not merged.
		Set<String[]> lowerNames = new HashSet<String[]>();
		if (null != names) {
			for (String n : names) {
				int i = n.indexOf(ENV_NAME_SEP);
				// The separator must be neither first nor last, and indexOf finds the first one.
				// So prod;42 gives [prod, 42] and a;b;c gives [a, b;c], while ;42 or prod; are
				// logged and skipped.
				if (i > 0 && (i < n.length() - 1)) {
					lowerNames.add(new String[] {
							n.substring(0, i).toLowerCase(),
							n.substring(i + 1, n.length()) });
				} else {
					log.error("Can't parse environment: " + n);
				}
			}
		}
		return lowerNames;
	}
}
