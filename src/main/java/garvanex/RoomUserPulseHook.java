package garvanex;

import org.obrarix.events.EventListener;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.util.GameUtil;

public class RoomUserPulseHook implements EventListener {
	/**
	 * The amount of room ticks of not moving that the user is allowed to stand still before we force him asleep.
	 */
	private static final int maxIdleAwakeTime = GameUtil.secondsToRoomPulses(3);
	
	@Override
	public boolean handle(Object subject, Object args) {
		RoomUser user = (RoomUser) subject;
		
		// Both sides are counted in room pulses. The has-check sends the sleep broadcast once;
		// without it every pulse past the limit would broadcast again.
		if(user.idleTime >= maxIdleAwakeTime && !user.has("sleep")) {
			user.set("sleep");
			ServerMessage msg = new ServerMessage(EServerMessage.Sleep);
			msg.appendInt(user.virtualId);
			msg.appendBool(true);
			user.room.broadcast(msg);
		}
		
		return true;
	}
}
