/*
 * Exposes the environment service by delegating to an EnvironmentServiceImpl that it creates on
 * start and discards on stop. Starting brings up the shared SSDP bootstrap first, then wires the
 * default SSDP service into a new impl. The activate and deactivate methods map the component
 * lifecycle onto start and stop.
 */
package com.ez.eclient.environment;

import com.ez.eclient.environment.ssdp.SsdpServiceBootstrap;
import com.ez.eclient.environment.ssdp.SsdpServiceRegistry;
import com.ez.ssdp.SsdpService;

import java.util.Map;

import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade over the environment service implementation.
 */
public class EnvironmentServiceAdaptor implements EnvironmentService {

	private static Logger LOG = LoggerFactory
			.getLogger(EnvironmentServiceAdaptor.class);

	private EnvironmentServiceImpl impl;

	private static EnvironmentServiceAdaptor INSTANCE = new EnvironmentServiceAdaptor();

	public static EnvironmentServiceAdaptor getInstance() {
		return INSTANCE;
	}

	/**
	 * Requires a prior successful start, since impl is null before start and after stop.
	 */
	public Map<String, Environment> getEnvironments() {
		return impl.getEnvironments();
	}

	public void refresh() {
		impl.refresh();
	}

	protected void activate(ComponentContext ctx) {
		start();
	}

	protected void deactivate(ComponentContext ctx) {
		stop();
	}

	public void start() {
		LOG.info("Starting environment service...");
		LOG.info("Starting SSDP service...");
		SsdpServiceBootstrap.getInstance().start();
		try {
			initService();
		} catch (Exception ex) {
			LOG.error("Can't start.", ex);
			try {
				LOG.debug("Stopping SSDP service...");
				SsdpServiceBootstrap.getInstance().stop();
				LOG.info("SSDP service stopped.");
			} catch (Exception ee) {
				LOG.error("Can't stop.", ee);
			}
			if (ex instanceof RuntimeException) {
				throw (RuntimeException) ex;
			}
			throw new RuntimeException(ex);
		}
	}

	public void stop() {
		LOG.info("Stopping environment service...");
		// Each shutdown step has its own try, so a failure stopping SSDP still lets the impl be
		// stopped; errors here are logged only at debug level.
		try {
			LOG.info("Stopping SSDP service...");
			SsdpServiceBootstrap.getInstance().stop();
		} catch (Exception ex) {
			LOG.debug("Unexpected error.", ex);
		}
		try {
			uninitService();
		} catch (Exception ex) {
			LOG.debug("Unexpected error.", ex);
		}
	}

	private void initService() {
		SsdpService ssdp = SsdpServiceRegistry.getDefault();
		impl = new EnvironmentServiceImpl();
		impl.setSsdpService(ssdp);
		impl.start();
	}

	private void uninitService() {
		try {
			impl.stop();
		} finally {
			impl = null;
		}
	}
	
	
	
	public static final String COPYRIGHT = 
			"\n\n" +
			"Licensed Materials - Property of Sample Vendor\n" +
			"5737-B16\n" +
			"\ufffd\ufffd Copyright Sample Vendor Inc. 2003, 2016.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n";


}
