/*
 * Handles a kick request: it reads a target user id and, when the sender is in a room and holds
 * room rights, removes that user from the room.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class KickUserHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		int userId = request.readInt();

		// Without rights, or outside a room, the id is still read but nothing happens and no reply
		// is sent.
		if (session.inRoom() && session.getRoomUser().hasRoomRights) {
			RoomUser target = session.getRoomInstance().getUserByUserId(userId);

			if (target != null) {
				// The room owner can only be kicked by someone with a higher role
				if (!target.hasRoomOwner || session.getUser().role.level > target.getUser().role.level) {
					target.getSession().kickFromRoom();
				}
			}
		}
	}

}
