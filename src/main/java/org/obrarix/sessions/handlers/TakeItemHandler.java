/*
 * Lets the room owner pick up an item from the room into their own inventory. The room instance
 * removes the item through pickupItem, and only when pickupItem returns the item is it added to
 * the inventory and the inventory refreshed.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.items.Item;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class TakeItemHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		if (session.getRoomUser() == null || !session.getRoomUser().hasRoomOwner) {
			return;
		}

		boolean isFloorItem = (request.readInt() == 2);
		int itemId = request.readInt();

		Item item = session.getRoomInstance().pickupItem(itemId, session);

		if (item != null) {
			session.getItemInventory().addItem(item, true);
			session.getItemInventory().refresh();
		}
	}

}
