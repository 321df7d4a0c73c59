package org.obrarix.chatcommands;

import org.obrarix.sessions.Session;
import org.obrarix.util.GameError;

/**
 * Handles a :chat command.
 */
public interface ChatCommandHandler {
	String getDescription();

	/** @return the right a user needs for this command, or null when everyone may use it */
	String getRequiredRight();

	/** @return the names of the arguments, a name starting with '-' is optional; null for no arguments */
	String[] getSyntax();

	void handle(Session session, String[] args) throws GameError;
}
