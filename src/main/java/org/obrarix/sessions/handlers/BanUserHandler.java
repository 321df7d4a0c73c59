/*
 * Lets a room owner ban a user who is present in the same room instance for a fixed time, then
 * kicks that user out of the room.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class BanUserHandler implements SessionMessageHandler {

	/**
	 * Passed to addRoomBan as the ban length, which is two minutes.
	 */
	private static final int BAN_DURATION_SECONDS = 120;

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		int userId = request.readInt();

		if (!session.inRoom() || !session.getRoomUser().hasRoomOwner)
			return;

		RoomUser target = session.getRoomInstance().getUserByUserId(userId);

		// A target who also owns the room can only be banned when the sender's role level is
		// strictly higher, so equal levels leave the target alone.
		if (target != null && (!target.hasRoomOwner || session.getUser().role.level > target.getUser().role.level)) {
			session.getRoomInstance().addRoomBan(userId, BAN_DURATION_SECONDS);
			target.getSession().kickFromRoom();
		}
	}

}
