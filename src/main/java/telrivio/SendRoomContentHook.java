/*
 * On entering a guest room, sends a session that has a ratedRooms list message 345. It holds the
 * room's rating if the session already voted there, or -1 if not. Always returns true.
 */
package telrivio;

import java.util.List;

import org.obrarix.events.EventListener;
import org.obrarix.rooms.Room;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.messages.ServerMessage;

public class SendRoomContentHook implements EventListener
{
	@Override
	public boolean handle(Object subject, Object args) {
		Session session = (Session) subject;
		Room room = session.getRoomInstance().getInfo();
		
		if (room.isGuestRoom()) {
			List<Integer> rated = session.get("ratedRooms");
			
			if (rated != null) {
				ServerMessage msg = new ServerMessage(345);
				
				if (rated.contains(room.id)) {
					msg.appendInt(room.rating);
				}
				else {
					msg.appendInt(-1);
				}
				
				session.send(msg);
			}
		}
		
		return true;
	}
}
