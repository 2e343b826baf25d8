/*
 * Stand-in for the outside message utility library, which can't be had: reads a message from the
 * "messages" bundle beside a class.
 */
package com.ez.mu.utils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ExternalizeMessages {

	public interface ResourceBundleBuilder {
		ResourceBundle getBundle(String bundlePath);
	}

	/**
	 * The bundle "<package of resourceClass>.messages" is loaded by the builder, so by the caller's
	 * class loader; the text is formatted with MessageFormat when arguments are given.
	 */
	protected static String getString(Class resourceClass, String key, Object[] messageArguments,
			ResourceBundleBuilder builder) {
		String name = resourceClass.getName();
		String text = builder.getBundle(name.substring(0, name.lastIndexOf('.') + 1) + "messages").getString(key);
		return messageArguments == null ? text : MessageFormat.format(text, messageArguments);
	}
}
