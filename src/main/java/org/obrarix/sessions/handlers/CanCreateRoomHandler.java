/*
 * Answers a room-creation check with a fixed false and -1 whatever the request or user, and sends
 * the reply straight back to the sender.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class CanCreateRoomHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		response.init(EServerMessage.CanCreateRoom);
		response.appendBool(false);
		response.appendInt(-1);
		session.send(response);
	}
}
