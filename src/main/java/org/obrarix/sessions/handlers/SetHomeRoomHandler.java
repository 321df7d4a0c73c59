/*
 * Sets the sender's home room to a room they own, or clears it with id 0, and echoes the new id
 * back to the sender.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class SetHomeRoomHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		int roomId = request.readInt();
		// Zero skips the lookup. Any other id must resolve to a room whose ownerId equals the
		// sender's id; otherwise nothing changes and no reply is sent.
		Room room = roomId != 0 ? RoomManager.getInstance().getRoomInfo(roomId) : null;

		if (roomId == 0 || (room != null && room.ownerId == session.getUser().id)) {
			session.getUser().homeRoomId = roomId;

			response.init(EServerMessage.HomeRoom);
			response.appendInt(roomId);
			session.send(response);
		}
	}

}
