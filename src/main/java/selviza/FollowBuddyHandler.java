/*
 * Answers a client that asks to follow a buddy. If the id names a buddy who is online and in a
 * room, the client is forwarded to that room; otherwise it gets an error code.
 */
package selviza;

import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class FollowBuddyHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request,
		ServerMessage response) {
		// Get the instant messenger
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		
		// Find the buddy
		MessengerBuddy buddy = messenger.getBuddy(request.readInt());
		
		// -1 means no error, 0 means not a buddy, 1 means offline, and 2 means online but in no
		// room. For example, an online buddy outside any room yields message 349 with code 2.
		int errorCode = -1;
		if (buddy == null) {
			errorCode = 0;
		}
		else if (!buddy.online()) {
			errorCode = 1;
		}
		else if (!buddy.inRoom()) {
			errorCode = 2;
		}
		
		if (errorCode != -1) {
			response.init(349);
			response.appendInt(errorCode);
			session.send(response);
			return;
		}
		
		// Forward to the buddy's room
		Room room = buddy.messenger.getSession().getRoomInstance().getInfo();
		response.init(EServerMessage.RoomForward);
		// The forward carries whether the target is a public room, then the room id.
		response.appendBool(room.isPublicRoom());
		response.appendInt(room.id);
		session.send(response);
	}
}
