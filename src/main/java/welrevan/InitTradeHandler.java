/*
 * Starts a trade between the requesting user and the room user whose virtual id is read from the
 * message. Nothing happens if there is no room user or no target, or outside a guest room.
 * Trade.create rejects the remaining cases.
 */
package welrevan;

import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class InitTradeHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		RoomUser me = session.getRoomUser();
		if(me == null) return;
		RoomUser other = session.getRoomInstance().getUserByVirtualId(request.readInt());
		
		if(me == null || other == null || !session.getRoomInstance().getInfo().isGuestRoom()) return;

		Trade.create(me.getSession(), other.getSession());
	}
}
