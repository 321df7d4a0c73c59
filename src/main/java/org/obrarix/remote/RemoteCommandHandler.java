package org.obrarix.remote;

/**
 * Handles a remote command sent by the hotel's website.
 */
public interface RemoteCommandHandler {
	/** Separates the arguments in a payload. */
	String ARG_DELIMITER = " ";

	void handle(String payload);
}
