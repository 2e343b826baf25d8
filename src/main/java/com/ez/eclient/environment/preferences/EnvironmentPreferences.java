/*
 * Loads the current environment from Eclipse preferences by parsing one string, stored under the
 * plugin path and environment key, with the persistence reader. A missing, empty or unreadable
 * value gives null, so callers get either a fully parsed environment or nothing.
 */
package com.ez.eclient.environment.preferences;

import com.ez.eclient.environment.Environment;
import com.ez.eclient.environment.persistence.Persister;

import java.io.StringReader;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Eclipse preferences resolver.
 * 
 */
public class EnvironmentPreferences {
  public static final String COPYRIGHT =
      "\n" + //
          "\n" + //
          "Licensed Materials - Property of Acme Ltd.\n" + //
          "5737-B16\n" + //
          "\ufffd\ufffd Copyright Acme Ltd. 2003, 2016.\n" + //
          "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //
          "restricted by GSA ADP Schedule Contract with Acme Ltd.\n" + //
          "\n";
  private static Logger L = LoggerFactory.getLogger(EnvironmentPreferences.class);

  public static final String PATH = "com.ez.eclient.environment";
  public static final String KEY_ENV = "environment";
  public static final String KEY_LOCAL_ENV = "hasLocalEnvironment";

  public static Environment getEnvironment() {
    Environment environment = null;
    IPreferencesService preferencesService = Platform.getPreferencesService();
    String environmentString = getValue(preferencesService);
    if (environmentString != null) {
      try {
        environment = Persister.readEnvironment(new StringReader(environmentString));
      }
      catch (Exception ex) {
        // Parse failures, including format errors, are logged and not rethrown. The method then
        // returns null.
        L.error("Can't read persisted environment.", ex);
      }
    }
    return environment;
  }

  private static String getValue(IPreferencesService preferencesService) {
    // With null scope contexts the preferences service searches its default scope order. The null
    // default makes an absent key return null.
    String environmentString =
        preferencesService.getString(PATH, KEY_ENV, null, null);
    if (environmentString != null && environmentString.length() == 0) {
      environmentString = null;
    }
    return environmentString;
  }

}
