/*
 * Places an item from the sender's inventory into the current room. The request is one
 * space-separated string whose first field is the item id. Floor items read tile X, tile Y and
 * rotation from the next three fields, while wall items join those three fields into a position
 * string that is checked. Only after the room accepts the placement is the item removed from the
 * inventory and the client told to drop it.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.items.EItemBehavior;
import org.obrarix.items.Item;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.util.SecurityUtil;

public class PlaceItemHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		if (session.getRoomUser() == null || !session.getRoomUser().hasRoomRights) {
			return;
		}

		// A missing field or a non-numeric value throws from the array index or the parse, which
		// ends the handler before any change is made.
		String[] data = request.readStr().split(" ");

		int itemId = Integer.parseInt(data[0]);
		Item item = session.getItemInventory().getItem(itemId);

		if (item == null) {
			return;
		}

		boolean placementOK = false;

		if (item.is(EItemBehavior.FLOORITEM)) { // Floor class
			int tileX = Integer.parseInt(data[1]);
			int tileY = Integer.parseInt(data[2]);
			byte rotation = Byte.parseByte(data[3]);

			placementOK = session.getRoomInstance().placeFloorItem(item, tileX, tileY, rotation, session);
		} else if (item.is(EItemBehavior.WALLITEM)) { // Wall class
			String position = SecurityUtil.checkWallPosition(data[1] + " " + data[2] + " " + data[3]);

			if (position != null) {
				placementOK = session.getRoomInstance().placeWallItem(item, position, session);
			}
		}

		if (placementOK) {
			session.getItemInventory().removeItem(item.id);

			response.init(EServerMessage.InventoryRemove);
			response.appendInt(item.id);
			session.send(response);
		}
	}

}
