/*
 * Replies with the user's recent guest rooms from zalvivia.getRecentGuestRoomsForUser, using the
 * guest room search result message. The message holds two fixed integers, an empty string, the
 * room count and then each room appended as an object.
 */
package zalvivia;

import java.util.List;

import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetRecentRoomsHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		List<Room> rooms = zalvivia.getRecentGuestRoomsForUser(session.getUser().id);
		
		response.init(EServerMessage.GuestRoomSearchResult);
		response.appendInt(0);
		response.appendInt(7);
		response.appendStr(""); // can this be used as ad search query?
		response.appendInt(rooms.size());
		for (Room room : rooms) {
			response.appendObject(room);
		}
		session.send(response);
	}
}
