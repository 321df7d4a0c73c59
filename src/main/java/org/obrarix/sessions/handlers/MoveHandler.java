/*
 * Starts a walk for the sender's room figure towards the requested tile.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class MoveHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		int tileX = request.readInt();
		int tileY = request.readInt();

		RoomUser user = session.getRoomUser();

		// Nothing happens outside a room or when canMove() refuses; otherwise the figure is first
		// marked active through unidle(), and then the new trip is requested.
		if (user != null && user.canMove()) {
			user.unidle();
			user.requestNewTrip(tileX, tileY);
		}
	}

}
