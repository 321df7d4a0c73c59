package org.obrarix.util;

/**
 * An error in a game action that can be told to the user.
 */
public class GameError extends Exception {
	private static final long serialVersionUID = 1L;

	public GameError(String message) {
		super(message);
	}

	/** Returns the text to show the user in a notification. */
	public String generateNotif() {
		return this.getMessage();
	}
}
