/*
 * Consumes a decoration item from the sender's inventory and writes its custom data to the current
 * room's wallpaper, floor or landscape. It then saves the decoration and broadcasts the sprite
 * name and value to the room. Only a room user with owner status gets past the first check.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.items.EItemBehavior;
import org.obrarix.items.Item;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class ApplyRoomDecoration implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		if (session.getRoomUser() == null || !session.getRoomUser().hasRoomOwner)
			return;

		Item item = session.getItemInventory().getItem(request.readInt());
		if (item == null || !item.is(EItemBehavior.DECORATION))
			return;

		// The item is removed and deleted before its sprite is checked. A sprite other than the
		// three names below therefore changes nothing on the room, yet the property message is
		// still sent.
		session.getItemInventory().removeItem(item.id);
		item.delete();

		RoomInstance room = session.getRoomInstance();

		if (item.definition.sprite.equals("wallpaper"))
			room.getInfo().wallpaper = item.customData;
		else if (item.definition.sprite.equals("floor"))
			room.getInfo().floor = item.customData;
		else if (item.definition.sprite.equals("landscape"))
			room.getInfo().landscape = item.customData;

		room.getInfo().saveDecoration();

		response.init(EServerMessage.RoomProperty);
		response.appendStr(item.definition.sprite);
		response.appendStr(item.customData);
		room.broadcast(response);
	}

}
