/*
 * Toggles the room dimmer on or off for the room owner and saves the new state with
 * setPersistentState, in the format RoomDimmerItem.parse reads. Nothing is sent back, and
 * non-owners or rooms without a dimmer are ignored.
 */
package evteza;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class SwitchRoomDimmerStatusHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		RoomDimmerItem dimmer = session.getRoomInstance().get("roomDimmer");
		
		if (dimmer == null || !session.getRoomUser().hasRoomOwner) {
			return;
		}
		
		dimmer.enabled = !dimmer.enabled;
		dimmer.setPersistentState(dimmer.getCustomData());
	}
}
