/*
 * Plugin activator that records the singleton plugin instance when constructed and holds the
 * bundle context between start and stop. Once started, it registers a bundle listener that reacts
 * only to this bundle's own STARTED event.
 */
package com.ez.eclient.environment;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;
import org.slf4j.LoggerFactory;

/**
 * Bundle lifecycle
 */
public class Activator extends Plugin {

	/**
	 * The constructor
	 */
	public Activator() {
		plugin = this;
	}

	static BundleContext getContext() {
		return context;
	}

	public static Plugin getPlugin() {
		return plugin;
	}

	/**
	 * Starts the plugin
	 */
	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		super.start(context);
		// The listener ignores events for other bundles and every event type other than STARTED.
		context.addBundleListener(new BundleListener() {
			public void bundleChanged(BundleEvent event) {
				if (event.getBundle().equals(getBundle())
						&& event.getType() == BundleEvent.STARTED) {
					LoggerFactory.getLogger(Activator.class);
				}
			}
		});
	}

	/**
	 * Stops the plugin
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		super.stop(bundleContext);
		// The context is cleared after super.stop, so getContext returns null once the plugin has
		// stopped.
		context = null;
	}

	private static BundleContext context;
	private static Plugin plugin;
	
	
	
	public static final String COPYRIGHT = 
			"\n\n" +
			"Licensed Materials - Property of Sample Vendor\n" +
			"5737-B16\n" +
			"\ufffd\ufffd Copyright Sample Vendor Inc. 2003, 2019.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n";
		
}
