/*
 * Broadcasts to the sender's room that this user started typing, identified by the room-local
 * virtual id rather than the account id. Outside a room the message is ignored.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class StartTypingHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		if (session.inRoom()) {
			response.init(EServerMessage.UserTyping);
			response.appendInt(session.getRoomUser().virtualId);
			response.appendBool(true);
			session.getRoomInstance().broadcast(response);
		}
	}

}
