/*
 * Deletes a guest room only when the requesting user's id equals the room's owner id, and sends no
 * reply either way.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class DeleteRoomHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		int roomId = request.readInt();
		// An unknown room id gives null here, which ends the handler silently.
		Room room = RoomManager.getInstance().getRoomInfo(roomId);
		if (room != null && session.getUser().id == room.ownerId)
			RoomManager.getInstance().deleteGuestRoom(roomId);
	}

}
