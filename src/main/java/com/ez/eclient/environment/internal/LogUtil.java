/*
 * Logs a message at the given Status severity to the plug-in's Eclipse log, using the bundle's
 * symbolic name as the plug-in id.
 */
package com.ez.eclient.environment.internal;

import com.ez.eclient.environment.Activator;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Writes to the plug-in's Eclipse log.
 */
public class LogUtil {

	public static void log(int severity, String message) {
		Plugin plugin = Activator.getPlugin();
		plugin.getLog().log(new Status(severity, plugin.getBundle().getSymbolicName(), message));
	}
}
