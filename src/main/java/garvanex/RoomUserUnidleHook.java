/*
 * When a user stops idling, this clears the user's "sleep" flag. It broadcasts a Sleep message
 * with false to the user's room only when unset returns true, so an awake user causes no
 * broadcast.
 */
package garvanex;

import org.obrarix.events.EventListener;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class RoomUserUnidleHook implements EventListener {
	@Override
	public boolean handle(Object subject, Object args) {
		RoomUser user = (RoomUser) subject;
		
		if(user.unset("sleep")) {
			ServerMessage msg = new ServerMessage(EServerMessage.Sleep);
			msg.appendInt(user.virtualId);
			msg.appendBool(false);
			user.room.broadcast(msg);
		}
		
		return true;
	}
}
