/*
 * When a session enters a room, this sends that session one Sleep message for the given room user
 * if the user carries the "sleep" flag. It passes the user's virtual id and true.
 */
package garvanex;

import org.obrarix.events.EventListener;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.messages.ServerMessage;

public class EnterRoomSendUserInfoHook implements EventListener {
	@Override
	public boolean handle(Object subject, Object args) {
		Session session = (Session) subject;
		RoomUser user = (RoomUser) args;
		
		// Tell the session about the 'sleep' state of the user
		if(user.has("sleep")) {
			// Send sleep message
			ServerMessage msg = new ServerMessage(EServerMessage.Sleep);
			msg.appendInt(user.virtualId);
			msg.appendBool(true);
			
			session.send(msg);
		}
		
		// The hook returns true whether or not a message was sent.
		return true;
	}
}
