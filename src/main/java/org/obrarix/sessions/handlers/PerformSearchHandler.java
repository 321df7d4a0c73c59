/*
 * Answers a free-text navigator search. The whole trimmed query is filtered and passed to
 * getGuestRoomSearchResult with the tag flag off. The rooms come back in the same message layout
 * as the tag search.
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

public class PerformSearchHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		String criteria = SecurityUtil.filterStr(request.readStr().trim());

		// A blank query, or one the filter empties, gets no reply at all.
		if (criteria.length() > 0) {
			List<Room> rooms = RoomNavigator.getInstance().getGuestRoomSearchResult(criteria, false);

			response.init(EServerMessage.GuestRoomSearchResult);
			response.appendInt(1);
			response.appendInt(9);
			response.appendStr(criteria);
			response.appendInt(rooms.size());

			// Each room writes itself through appendObject after the count, so the count must
			// equal the number of rooms appended.
			for (Room room : rooms) {
				response.appendObject(room);
			}

			session.send(response);
		}
	}

}
