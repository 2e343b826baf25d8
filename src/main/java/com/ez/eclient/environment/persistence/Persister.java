/*
 * Converts an environment to a single line of colon-separated fields and back: name, id, then
 * three fields (protocol, host, port) for each service location. Writing and reading follow the
 * same field order through shared helpers, so the two sides must change together. Reading stops at
 * the first missing field, which is how the end of the location list is found.
 */
package com.ez.eclient.environment.persistence;

import com.ez.eclient.environment.Environment;
import com.ez.ssdp.ServiceLocation;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

/**
 * Simple persistence format: <-- environment definition ---// name ":" id (":" location)* //
 * location ::= protocol ":" host ":" port --> //
 * 
 */
public class Persister {
  public static final String COPYRIGHT = "\n" + //
      "\n" + //
      "Licensed Materials - Property of Acme Ltd.\n" + //
      "5737-B16\n" + //
      "\ufffd\ufffd Copyright Acme Ltd. 2003, 2016.\n" + //
      "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //
      "restricted by GSA ADP Schedule Contract with Acme Ltd.\n" + //
      "\n";

  public static final char SEP = ':';
  public static final String SEP_SEQ = String.valueOf(SEP);

  public static void writeLocation(ServiceLocation location, Writer writer) throws IOException {
    writeField(location.getProtocol(), writer);
    writeSep(writer);
    writeField(location.getHost(), writer);
    writeSep(writer);
    writeField(String.valueOf(location.getPort()), writer);
  }

  /**
   * Returns null when no protocol field remains, which marks the end of the list. A protocol
   * followed by a missing host or port throws instead.
   */
  public static ServiceLocation readLocation(Reader reader) throws IOException {
    ServiceLocation location = null;
    String protocol = readField(reader);
    if (protocol != null) {
      String host = readField(reader);
      if (host == null) {
        throw new InvalidFormatException("location truncated");
      }
      String port = readField(reader);
      if (port == null) {
        throw new InvalidFormatException("location truncated");
      }
      int intPort;
      try {
        intPort = Integer.parseInt(port);
      }
      catch (NumberFormatException e) {
        // The message is the raw port text: "http:h:80x" fails here with the message "80x".
        throw new InvalidFormatException(port, e);
      }
      location = new ServiceLocation(protocol, host, intPort);
    }
    return location;
  }

  public static void writeEnvironment(Environment environment, Writer writer) throws IOException {
    writeField(environment.getName(), writer);
    writeSep(writer);
    writeField(environment.getId(), writer);
    for (ServiceLocation location : environment.getLocations()) {
      writeSep(writer);
      writeLocation(location, writer);
    }
  }

  /**
   * Example: "dev:42:http:h1:8080" gives name "dev", id "42" and one location (http, h1, 8080).
   * Locations go into a HashSet, so their written order is not kept.
   */
  public static Environment readEnvironment(Reader reader) throws IOException {
    Set<ServiceLocation> locs = new HashSet<ServiceLocation>();
    String name = readField(reader);
    String id = readField(reader);
    while (true) {
      ServiceLocation location = readLocation(reader);
      if (location == null) {
        break;
      }
      locs.add(location);
    }
    // The constructor takes the id before the name, the reverse of the stored order.
    return new Environment(id, name, locs);
  }

  /**
   * Reads up to the next separator or the end of input and consumes the separator. An empty field,
   * such as the one between "::" or at the end of input, comes back as null, so it reads the same
   * as no field at all.
   */
  private static String readField(Reader reader) throws IOException {
    StringBuffer buffer = new StringBuffer();
    while (true) {
      int read = reader.read();
      if (read == -1) {
        break;
      }
      char c = (char) read;
      if (c == SEP) {
        break;
      }
      buffer.append(c);
    }
    return buffer.length() > 0 ? buffer.toString() : null;
  }

  /**
   * Rejects any field that contains the separator, because on reading it could not be told apart
   * from a field boundary.
   */
  private static void writeField(String field, Writer writer) throws IOException {
    if (field.contains(SEP_SEQ)) {
      throw new IllegalArgumentException(SEP + " not allowed inside fileld.");
    }
    writer.write(field);
  }

  private static void writeSep(Writer writer) throws IOException {
    writer.write(SEP);
  }
}
