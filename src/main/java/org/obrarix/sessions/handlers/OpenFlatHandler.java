/*
 * Asks the session to enter a user-created room, passing the room id and the password typed by the
 * client; tryGetRoomAccess decides whether entry is granted.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class OpenFlatHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		int roomId = request.readInt();
		String password = request.readStr();

		session.tryGetRoomAccess(roomId, password);
	}

}
