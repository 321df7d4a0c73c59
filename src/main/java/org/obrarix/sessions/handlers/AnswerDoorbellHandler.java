/*
 * Passes a room member's answer to a doorbell ring to the room instance, which receives the named
 * user and a yes/no decision, but only when the sender is in a room and has room rights.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class AnswerDoorbellHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		if (session.inRoom() && session.getRoomUser().hasRoomRights) {
			String username = request.readStr();
			boolean allowEnter = request.readFixedBool();
			session.getRoomInstance().answerDoorbell(username, allowEnter);
		}
	}

}
