/*
 * Lists the rooms owned by the session's buddies as a guest room search result with action 3. Each
 * buddy's rooms from RoomManager are added in the order the buddies are iterated.
 */
package selviza;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetFriendsRoomsHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request,
		ServerMessage response) {
		// Get the instant messenger
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		
		// Collect the rooms the buddies own
		List<Room> rooms = new ArrayList<Room>();
		// Offline buddies count too: only the buddy's user id is used, not its session, and rooms
		// are appended as they come with no duplicate check.
		for (MessengerBuddy buddy : messenger.getBuddies()) {
			rooms.addAll(RoomManager.getInstance().getRoomsForUser(buddy.userId));
		}
		
		response.init(EServerMessage.GuestRoomSearchResult);
		response.appendInt(0);
		response.appendInt(3); // Action, 3 is friends' rooms
		response.appendStr("");
		response.appendInt(rooms.size());
		
		for (Room room : rooms) {
			response.appendObject(room);
		}
		
		session.send(response);
	}
}
