/*
 * Answers a tag search from the navigator. Only the first space-separated word of the query is
 * kept, filtered and looked up with the tag flag set. The matching rooms are then written into a
 * GuestRoomSearchResult message.
 */
package org.obrarix.sessions.handlers;

import java.util.List;

import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomNavigator;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.util.SecurityUtil;

public class PerformSearch2Handler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		// For example, "music party" becomes "music"; a tag that is empty after filtering gets no
		// reply.
		String tag = SecurityUtil.filterStr(request.readStr().split(" ")[0]);

		if (tag.length() > 0) {
			List<Room> rooms = RoomNavigator.getInstance().getGuestRoomSearchResult(tag, true);

			response.init(EServerMessage.GuestRoomSearchResult);
			response.appendInt(1);
			response.appendInt(9);
			response.appendStr(tag);
			response.appendInt(rooms.size());

			for (Room room : rooms) {
				response.appendObject(room);
			}

			session.send(response);
		}
	}

}
