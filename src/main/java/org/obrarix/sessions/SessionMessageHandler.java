package org.obrarix.sessions;

import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

/**
 * Represents a handler for incoming client messages, to be used with SessionMsgRegistry.
 */
public interface SessionMessageHandler {
	/**
	 * Handles a given client message.
	 * @param session
	 * @param clientMsg
	 * @param serverMsg
	 */
	public void handle(Session session, ClientMessage clientMsg, ServerMessage serverMsg);
}
