/*
 * Integration tests that start an Equinox platform once for the whole class and obtain the
 * environment service through an OSGi service tracker. They then drive the service with SSDP
 * NOTIFY datagrams and check the map of environments it exposes. The announcing tests use their
 * own USNs and ports and end with byebye or expiry, so the shared service has no environments left
 * when the next test starts. Every check polls, because the datagrams are handled asynchronously
 * on the receiving side.
 */
package com.ez.eclient.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ez.eclient.environment.ssdp.SsdpServiceBootstrap;

import java.io.File;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Boots the launch configuration of target/ in-process and sends real announcements to port 1901.
 * The plug-in's types come from its bundle's class loader, so they are reached by reflection.
 */
public class EnvironmentServiceIT {

	private static Object service;
	private static Bundle bundle;

	@BeforeClass
	public static void startPlatform() throws Exception {
		// osgi.syspath points the framework at the platform laid out under target, and gosh.args
		// stops the Gogo shell from reading the console, which would block a headless run.
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.syspath", new File("target/platform").getAbsolutePath());
		properties.put("gosh.args", "--nointeractive");
		EclipseStarter.setInitialProperties(properties);
		BundleContext context = EclipseStarter.startup(new String[] { "-configuration",
				new File("target/configuration").getAbsolutePath(), "-data", new File("target/workspace").getAbsolutePath() },
				null);
		// The tracker matches by class name, and open(true) tracks all services, because this
		// test's class loader cannot see the plug-in's EnvironmentService class.
		ServiceTracker<Object, Object> tracker = new ServiceTracker<Object, Object>(context,
				"com.ez.eclient.environment.EnvironmentService", null);
		tracker.open(true);
		// Waits up to 10 s for the service to be registered; the bundle taken from its reference
		// is later used to load the plug-in's classes.
		service = tracker.waitForService(10000);
		bundle = tracker.getServiceReference().getBundle();
	}

	@AfterClass
	public static void stopPlatform() throws Exception {
		EclipseStarter.shutdown();
	}

	@Test
	public void announcementsAddReplaceAndDropEnvironments() throws Exception {
		// Service a offers ids 1 and 2, and the names come back in lower case. Service b then
		// announces id 1 at port 2182, and the expected map shows id 1 with only b's location, not
		// both.
		announce("a", "ez:zookeeper", 2181, 60, "Dev;1,Prod;2");
		awaitEnvironments("1", "dev [tcp://127.0.0.1:2181]", "2", "prod [tcp://127.0.0.1:2181]");
		announce("b", "ez:zookeeper", 2182, 60, "dev;1");
		awaitEnvironments("1", "dev [tcp://127.0.0.1:2182]", "2", "prod [tcp://127.0.0.1:2181]");
		// Dropping b removes id 1 entirely, even though a had announced it too, while id 2 stays
		// with a's location.
		byebye("b");
		awaitEnvironments("2", "prod [tcp://127.0.0.1:2181]");
		byebye("a");
		awaitEnvironments();
	}

	@Test
	public void unrenewedServiceExpires() throws Exception {
		// With max-age 1 the entry must appear and then disappear within the roughly 5 s that
		// awaitEnvironments polls, with no byebye sent.
		announce("c", "ez:zookeeper", 2183, 1, "short;3");
		awaitEnvironments("3", "short [tcp://127.0.0.1:2183]");
		awaitEnvironments();
	}

	@Test
	public void onlyZookeeperTypeInAnyCasingAndWellFormedEntriesCount() throws Exception {
		// Service d has another type and is ignored; e's type differs only in case and still
		// counts, and its entry "broken", which has no ";id", is skipped.
		announce("d", "ez:other", 2184, 60, "other;4");
		announce("e", "EZ:ZooKeeper", 2185, 60, "Cased;5,broken");
		awaitEnvironments("5", "cased [tcp://127.0.0.1:2185]");
		byebye("d", "e");
		awaitEnvironments();
	}

	@Test
	public void refreshGathersLocationsAndKeepsTheFirstName() throws Exception {
		announce("f", "ez:zookeeper", 2186, 60, "qa;6");
		announce("g", "ez:zookeeper", 2187, 60, "qa;6");
		announce("h", "ez:zookeeper", 2188, 60, "uat;6");
		// All three services announce id 6; before refresh, the map shows only the last
		// announcement, uat at 2188.
		awaitEnvironments("6", "uat [tcp://127.0.0.1:2188]");
		// After refresh, id 6 takes the name qa from f, the first to announce, and gathers the
		// locations of f and g, which share that name; h's location is left out.
		service.getClass().getMethod("refresh").invoke(service);
		assertEquals(expected("6", "qa [tcp://127.0.0.1:2186, tcp://127.0.0.1:2187]"), environments());
		byebye("f");
		awaitEnvironments("6", "qa [tcp://127.0.0.1:2187]");
		byebye("g", "h");
		awaitEnvironments();
	}

	@Test
	public void storedEnvironmentIsReadFromPreferences() throws Exception {
		// ConfigurationScope is loaded through the plug-in bundle, so the node written here is the
		// same one that EnvironmentPreferences reads.
		Class<?> scope = bundle.loadClass("org.eclipse.core.runtime.preferences.ConfigurationScope");
		Method getNode = scope.getMethod("getNode", String.class);
		Object node = getNode.invoke(scope.getField("INSTANCE").get(null), "com.ez.eclient.environment");
		Method put = getNode.getReturnType().getMethod("put", String.class, String.class);
		Method getEnvironment = bundle.loadClass("com.ez.eclient.environment.preferences.EnvironmentPreferences")
				.getMethod("getEnvironment");

		// Holds only if nothing is stored under "environment" before this test runs.
		assertNull(getEnvironment.invoke(null));
		// The stored text is the name and the id, followed by protocol, host and port triples, all
		// separated by colons; here id 1 has two locations.
		put.invoke(node, "environment", "dev:1:tcp:zk1:2181:tcp:zk2:2181");
		Object stored = getEnvironment.invoke(null);
		assertEquals("1", call(stored, "getId"));
		assertEquals("dev [tcp://zk1:2181, tcp://zk2:2181]", describe(stored));
		// An empty value and a non-numeric port both read back as null instead of throwing.
		put.invoke(node, "environment", "");
		assertNull(getEnvironment.invoke(null));
		put.invoke(node, "environment", "dev:1:tcp:zk1:21x1");
		assertNull(getEnvironment.invoke(null));
	}

	private static void announce(String usn, String type, int port, int maxAge, String environments) throws Exception {
		// Each header line ends in CRLF and a blank line ends the message; X-ENVIRONMENTS is a
		// comma-separated list of name;id entries.
		send("NOTIFY * HTTP/1.1\r\nNT: " + type + "\r\nNTS: ssdp:alive\r\nUSN: " + usn
				+ "\r\nLOCATION: tcp://127.0.0.1:" + port + "\r\nCACHE-CONTROL: max-age=" + maxAge
				+ "\r\nX-ENVIRONMENTS: " + environments + "\r\n\r\n");
	}

	private static void byebye(String... usns) throws Exception {
		for (String usn : usns) {
			send("NOTIFY * HTTP/1.1\r\nNTS: ssdp:byebye\r\nUSN: " + usn + "\r\n\r\n");
		}
	}

	/**
	 * Sends one unicast datagram to the loopback address and gets no reply, so callers must poll
	 * for its effect.
	 */
	private static void send(String text) throws Exception {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(),
					SsdpServiceBootstrap.SSDP_PORT));
		}
	}

	/**
	 * Waits until the environments are the expected ones, given as id, "name [locations]" pairs.
	 */
	private static void awaitEnvironments(String... idsAndDescriptions) throws Exception {
		Map<String, String> expected = expected(idsAndDescriptions);
		// Checks at most 100 times, 50 ms apart, which is about 5 s; the final assertEquals then
		// reports the difference if the map never matched.
		for (int i = 0; i < 100 && !expected.equals(environments()); i++) {
			Thread.sleep(50);
		}
		assertEquals(expected, environments());
	}

	private static Map<String, String> expected(String... idsAndDescriptions) {
		Map<String, String> expected = new TreeMap<String, String>();
		// Arguments come in id and description pairs; an odd count throws
		// ArrayIndexOutOfBoundsException when reading the last description.
		for (int i = 0; i < idsAndDescriptions.length; i += 2) {
			expected.put(idsAndDescriptions[i], idsAndDescriptions[i + 1]);
		}
		return expected;
	}

	private static Map<String, String> environments() throws Exception {
		Map<String, String> environments = new TreeMap<String, String>();
		for (Map.Entry<?, ?> e : ((Map<?, ?>) call(service, "getEnvironments")).entrySet()) {
			environments.put((String) e.getKey(), describe(e.getValue()));
		}
		return environments;
	}

	private static String describe(Object environment) throws Exception {
		// Sorting the locations in a TreeSet makes the description string the same whatever order
		// the environment's set gives, e.g. 2186 before 2187.
		TreeSet<String> locations = new TreeSet<String>();
		for (Object location : (Iterable<?>) call(environment, "getLocations")) {
			locations.add(location.toString());
		}
		return call(environment, "getName") + " " + locations;
	}

	private static Object call(Object target, String method) throws Exception {
		// Calls a public no-argument method found on the runtime class, since the plug-in's types
		// cannot be referenced directly here.
		return target.getClass().getMethod(method).invoke(target);
	}
}
