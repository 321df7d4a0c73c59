package org.obrarix.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The server's settings, read from a properties file.
 */
public final class PropertiesBox {
	private final Properties props = new Properties();

	public void load(String fileName) throws IOException {
		try (FileInputStream in = new FileInputStream(fileName)) {
			props.load(in);
		}
	}

	/** Returns the value of a setting, or null when it is not set. */
	public String get(String key) {
		return props.getProperty(key);
	}

	public String get(String key, String defaultValue) {
		return props.getProperty(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		try {
			return Integer.parseInt(props.getProperty(key).trim());
		} catch (Exception ex) {
			return defaultValue;
		}
	}
}
