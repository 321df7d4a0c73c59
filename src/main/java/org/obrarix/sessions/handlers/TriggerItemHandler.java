/*
 * Triggers an item in the sender's room by passing it to the item's own onTrigger together with a
 * requested state.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.items.Item;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class TriggerItemHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		int itemId = request.readInt();
		// The state int is optional and defaults to 0 when no bytes remain; both values are read
		// before the room check.
		int newState = request.remaining() > 0 ? request.readInt() : 0;

		if (!session.inRoom()) {
			return;
		}

		Item item = session.getRoomInstance().getItem(itemId);

		if (item != null) {
			item.onTrigger(session, newState);
		}
	}

}
