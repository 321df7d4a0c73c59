/*
 * Saves the settings form for the room the sender owns and is standing in. Fields are read in wire
 * order and checked as they arrive. A wrong room id, an empty name, an unsupported user limit or
 * an out-of-range tag count aborts before anything is written, while a bad state or category is
 * replaced by a default. Only after all checks pass are the fields assigned, saved, confirmed to
 * the owner and announced to the room.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomCategory;
import org.obrarix.rooms.RoomNavigator;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.util.SecurityUtil;

public class SaveRoomDataHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		int roomId = request.readInt();

		if (!session.inRoom() || roomId != session.getRoomInstance().getInfo().id ||
			!session.getRoomUser().hasRoomOwner) {
			return;
		}

		Room room = session.getRoomInstance().getInfo();

		String name = SecurityUtil.filterStr(request.readStr());

		if (name.length() == 0) {
			return;
		}

		String description = SecurityUtil.filterStr(request.readStr());
		byte state = (byte) request.readInt();

		// Any value outside 0 through STATE_PASSWORD falls back to STATE_OPEN. The byte cast
		// happens first, so 257 arrives as 1 and 200 arrives as -56, which falls back.
		if (state < 0 || state > Room.STATE_PASSWORD) {
			state = Room.STATE_OPEN;
		}

		String password = SecurityUtil.filterStr(request.readStr());
		int maxUsers = request.readInt();

		// Only these four capacities are accepted; a value such as 30 cancels the whole save.
		if (maxUsers != 10 && maxUsers != 15 && maxUsers != 20 && maxUsers != 25) {
			return;
		}

		int categoryId = request.readInt();
		RoomCategory category = RoomNavigator.getInstance().getCategory(categoryId);

		if (category == null || !category.isAccessibleTo(session.getUser())) {
			// An unknown or forbidden category falls back to 0 with a notice, and the save
			// continues.
			categoryId = 0;

			session.sendNotif("You are not allowed to use this room category. Your room has been moved to 'No category' instead.");
		}

		int tagAmount = request.readInt();

		if (tagAmount < 0 || tagAmount > 2) {
			return;
		}

		room.name = name;
		room.description = description;
		room.state = state;
		room.password = password;
		room.usersMax = maxUsers;
		room.categoryId = categoryId;
		room.tags = new String[tagAmount];

		for (int x = 0; x < tagAmount; x++) {
			room.tags[x] = SecurityUtil.filterStr(request.readStr());
		}

		room.allowPets = request.readFixedBool();
		room.allowPetsEat = request.readFixedBool();
		room.allowWalkthrough = request.readFixedBool();
		room.hideWalls = request.readFixedBool();
		room.saveSettings();

		response.init(EServerMessage.RoomSettingsSaved);
		response.appendInt(room.id);
		session.send(response);

		response.init(EServerMessage.RoomInfoUpdated);
		response.appendInt(room.id);
		session.getRoomInstance().broadcast(response);
	}

}
