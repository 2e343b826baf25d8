/*
 * Unchecked exception that the persistence reader throws when stored text breaks the expected
 * field layout. It carries either a message alone or a message plus the parsing failure that
 * caused it.
 */
package com.ez.eclient.environment.persistence;

public class InvalidFormatException extends RuntimeException {

  public static final String COPYRIGHT =
      "\n" + //
          "\n" + //
          "Licensed Materials - Property of Acme Ltd.\n" + //
          "5737-B16\n" + //
          "\ufffd\ufffd Copyright Acme Ltd. 2003, 2016.\n" + //
          "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //
          "restricted by GSA ADP Schedule Contract with Acme Ltd.\n" + //
          "\n";

  /**
   * Keeps the original parse failure as the cause.
   */
  public InvalidFormatException(String message, Exception cause) {
    super(message, cause);
  }

  public InvalidFormatException(String message) {
    super(message);
  }
}
