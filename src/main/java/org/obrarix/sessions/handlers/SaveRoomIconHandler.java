/*
 * Rebuilds a room's icon from a background, a foreground and a list of key/value item pairs sent
 * by the owner. Each number is re-encoded with WireEncoding, and the results are joined into one
 * string that is stored on the room. The room is then saved, and the change is acknowledged with
 * two messages.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.util.WireEncoding;

public class SaveRoomIconHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		if (!session.inRoom() || !session.getRoomUser().hasRoomOwner) {
			return;
		}

		Room room = session.getRoomInstance().getInfo();

		request.readInt(); // Unused value
		int background = request.readInt();
		int foreground = request.readInt();

		int itemAmount = request.readInt();
		// A count above half the unread bytes is rejected before the arrays are allocated, so an
		// oversized count never sizes them; for example, with 8 bytes left at most 4 pairs pass.
		if (itemAmount < 0 || itemAmount > request.remaining() / 2) { // each item is two ints of at least one byte
			return;
		}
		int[] itemKeys = new int[itemAmount];
		int[] itemValues = new int[itemAmount];

		for (int x = 0; x < itemAmount; x++) {
			itemKeys[x] = request.readInt();
			itemValues[x] = request.readInt();
		}

		// The 10 is only the starting capacity; the builder grows as pairs are appended.
		StringBuilder sb = new StringBuilder(10);
		sb.append(WireEncoding.encodeIntToStr(background));
		sb.append(WireEncoding.encodeIntToStr(foreground));
		sb.append(WireEncoding.encodeIntToStr(itemAmount));

		for (int x = 0; x < itemAmount; x++) {
			sb.append(WireEncoding.encodeIntToStr(itemKeys[x]));
			sb.append(WireEncoding.encodeIntToStr(itemValues[x]));
		}

		room.icon = sb.toString();
		room.saveSettings();

		response.init(EServerMessage.RoomIconUpdateResult);
		response.appendInt(room.id);
		response.appendBool(true);
		session.send(response);

		response.init(EServerMessage.RoomSettingsSaved);
		response.appendInt(room.id);
		session.send(response);
	}

}
