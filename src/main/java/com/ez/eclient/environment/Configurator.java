/*
 * Single-method callback that receives a Properties object of defaults to adjust.
 */
package com.ez.eclient.environment;

import java.util.Properties;

public interface Configurator {

	void preConfigure(Properties defaults);

}
