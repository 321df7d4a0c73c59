/*
 * Moves a floor item that is already in the current room to a new tile and rotation, for users who
 * hold room rights.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.items.EItemBehavior;
import org.obrarix.items.Item;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class MoveItemHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		RoomUser user = session.getRoomUser();

		// The rights check runs before anything is read, so a rejected request leaves its fields
		// unread.
		if (user == null || !user.hasRoomRights) {
			return;
		}

		int itemId = request.readInt();
		int newX = request.readInt();
		int newY = request.readInt();
		// The rotation arrives as an int and is narrowed to a byte, keeping only the low eight
		// bits; for example 258 becomes 2.
		byte newRotation = (byte) request.readInt();

		Item item = session.getRoomInstance().getItem(itemId);

		// Wall items and unknown ids are ignored without a reply.
		if (item != null && item.is(EItemBehavior.FLOORITEM)) {
			session.getRoomInstance().moveFloorItem(item, newX, newY, newRotation, session);
		}
	}

}
