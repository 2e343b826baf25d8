/*
 * Unit tests for Persister: a written Environment must read back with the same name, id and
 * locations, and malformed text or names must be rejected.
 */
package com.ez.eclient.environment.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ez.eclient.environment.Environment;
import com.ez.ssdp.ServiceLocation;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PersisterTest {

	@Test
	public void writtenEnvironmentReadsBack() throws Exception {
		Set<ServiceLocation> locations = new HashSet<ServiceLocation>();
		locations.add(new ServiceLocation("tcp", "zk1", 2181));
		locations.add(new ServiceLocation("tcp", "zk2", 2182));
		StringWriter writer = new StringWriter();
		Persister.writeEnvironment(new Environment("1", "dev", locations), writer);

		// The locations are compared as sets, so the order in which they were written does not
		// matter.
		Environment read = Persister.readEnvironment(new StringReader(writer.toString()));

		assertEquals("dev", read.getName());
		assertEquals("1", read.getId());
		assertEquals(locations, read.getLocations());
	}

	@Test
	public void malformedFieldsAreRejected() {
		// Only the protocol and host follow the id, so the port is missing.
		assertThrows(InvalidFormatException.class,
				() -> Persister.readEnvironment(new StringReader("dev:1:tcp:zk1")));
		InvalidFormatException badPort = assertThrows(InvalidFormatException.class,
				() -> Persister.readEnvironment(new StringReader("dev:1:tcp:zk1:21x1")));
		// The exception message is the field that failed to parse.
		assertEquals("21x1", badPort.getMessage());
		// A name containing ':', which separates the stored fields, is refused when writing.
		assertThrows(IllegalArgumentException.class, () -> Persister.writeEnvironment(
				new Environment("1", "dev:x", Collections.<ServiceLocation> emptySet()), new StringWriter()));
	}
}
