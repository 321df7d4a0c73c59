/*
 * Answers a favorites request with a guest room search result built from the session's "favorites"
 * list, which LoginHook stores at login and the add and remove handlers keep current, so that
 * value must exist before this runs.
 */
package calmevel;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetFavoriteRoomsHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		List<Integer> favorites = session.get("favorites");
		
		response.init(EServerMessage.GuestRoomSearchResult);
		
		response.appendInt(0);
		response.appendInt(6);
		response.appendStr("");
		
		// send data about the favorite rooms
		List<Room> rooms = new ArrayList<Room>();
		// Ids whose room info is not found are skipped, so the count sent after this loop can be
		// smaller than the favorites list; for example, three ids with one unknown room send a
		// count of 2.
		for (int roomId : favorites) {
			Room room = RoomManager.getInstance().getRoomInfo(roomId);
			if (room != null) {
				rooms.add(room);
			}
		}
		response.appendInt(rooms.size());
		for (Room room : rooms) {
			response.appendObject(room);
		}
		
		session.send(response); // refresh initial view
	}

}
