/*
 * Lists the guest rooms where the session's online buddies are right now, as a search result with
 * action 4. Each room appears once, even when several buddies share it.
 */
package selviza;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetRoomsWithFriendsHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request,
		ServerMessage response) {
		// Get the instant messenger
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		
		// Collect the guest rooms the buddies are in
		List<Room> rooms = new ArrayList<Room>();
		for (MessengerBuddy buddy : messenger.getBuddies()) {
			// inRoom also checks online, so buddy.messenger is non-null past this test.
			if (buddy.inRoom()) {
				Room room = buddy.messenger.getSession().getRoomInstance().getInfo();
				// Public rooms are left out, and contains, which relies on Room.equals, keeps a
				// room from being listed twice when two buddies are in it.
				if (room.isGuestRoom() && !rooms.contains(room)) {
					rooms.add(room);
				}
			}
		}
		
		response.init(EServerMessage.GuestRoomSearchResult);
		response.appendInt(0);
		response.appendInt(4); // Action, 4 is rooms with friends
		response.appendStr("");
		response.appendInt(rooms.size());
		
		for (Room room : rooms) {
			response.appendObject(room);
		}
		
		session.send(response);
	}
}
