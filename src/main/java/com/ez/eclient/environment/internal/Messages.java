package com.ez.eclient.environment.internal;

import com.ez.mu.utils.ExternalizeMessages;

import java.util.ResourceBundle;

public class Messages extends ExternalizeMessages {
	public static final String COPYRIGHT = "\n" + //
			"\n" + //
			"Licensed Materials - Property of Acme Ltd.\n" + //
			"5737-B16\n" + //
			"\ufffd\ufffd Copyright Acme Ltd. 2003, 2016.\n" + //
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" + //
			"restricted by GSA ADP Schedule Contract with Acme Ltd.\n" + //
			"\n";

	/**
	 * Not instantiable, static access only.
	 */
	private Messages() {
	}

	/**
	 * Bundles are loaded through this builder so the superclass resolves them with this class's
	 * own ResourceBundle.getBundle call.
	 */
	static ResourceBundleBuilder builder = new ResourceBundleBuilder() {
		public ResourceBundle getBundle(String bundlePath) {
			return ResourceBundle.getBundle(bundlePath);
		}
	};

	/**
	 * Returns the message stored under the given key.
	 * 
	 * @param resourceClass class whose bundle holds the message
	 * @param key message key
	 * @return the message
	 */
	public static String getString(Class resourceClass, String key) {
		// No message arguments are passed, so the stored text comes back without placeholder
		// substitution.
		return getString(resourceClass, key, null, builder);
	}

	/**
	 * Same lookup as the two-argument form, with the arguments handed on for formatting.
	 */
	public static String getString(Class resourceClass, String key, Object[] messageArguments) {
		return getString(resourceClass, key, messageArguments, builder);
	}

}
