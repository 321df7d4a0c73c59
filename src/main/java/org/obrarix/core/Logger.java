/*
 * One shared instance writes each line to standard output as time, level, source and text, for
 * example "[14:05:09] [INFO] [ObraRix] Stopped.". The source is printed through its toString.
 */
package org.obrarix.core;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the server's log lines to the console.
 */
public final class Logger {
	private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

	private Logger() {
	}

	public void debug(Object source, String text) {
		write("DEBUG", source, text, null);
	}

	public void info(Object source, String text) {
		write("INFO", source, text, null);
	}

	public void warning(Object source, String text) {
		write("WARNING", source, text, null);
	}

	public void error(Object source, String text, Throwable ex) {
		write("ERROR", source, text, ex);
	}

	/**
	 * Synchronized because SimpleDateFormat is not thread safe, and so that a line and its stack
	 * trace stay together.
	 */
	private synchronized void write(String level, Object source, String text, Throwable ex) {
		System.out.println(String.format("[%s] [%s] [%s] %s", format.format(new Date()), level, source, text));
		if (ex != null) {
			ex.printStackTrace(System.out);
		}
	}

	private static final Logger instance = new Logger();
	public static final Logger getInstance() {
		return instance;
	}
}
