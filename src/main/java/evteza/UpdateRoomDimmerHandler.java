/*
 * Lets the room owner overwrite one dimmer preset and make it the current preset, then saves the
 * dimmer's serialized state.
 */
package evteza;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class UpdateRoomDimmerHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		RoomDimmerItem dimmer = session.getRoomInstance().get("roomDimmer");
		
		if (dimmer == null || !session.getRoomUser().hasRoomOwner) {
			return;
		}
		
		// All four fields are read before any check. The preset number is 1-based: with three
		// presets, 3 writes presets[2], while 0 or 4 is dropped. A color outside the allow list is
		// also dropped.
		int preset = request.readInt();
		boolean backgroundOnly = request.readInt() == 2;
		String color = request.readStr();
		int intensity = request.readInt();
		if (preset < 1 || preset > dimmer.presets.length || !RoomDimmerPreset.isValidColor(color)) {
			return;
		}
		
		dimmer.currentPreset = preset;
		dimmer.presets[preset - 1].backgroundOnly = backgroundOnly;
		dimmer.presets[preset - 1].color = color;
		dimmer.presets[preset - 1].intensity = intensity;
		dimmer.setPersistentState(dimmer.getCustomData());
	}
}
