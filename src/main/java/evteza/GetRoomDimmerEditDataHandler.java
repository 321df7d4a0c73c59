/*
 * Answers a room owner's request for the dimmer's editable presets. It writes the preset count and
 * the current preset, then one record per preset. Rooms without a dimmer and users who are not the
 * owner get no reply.
 */
package evteza;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetRoomDimmerEditDataHandler implements SessionMessageHandler
{
	private static final int RoomDimmerEditData = 365;
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		RoomDimmerItem dimmer = session.getRoomInstance().get("roomDimmer");
		
		if (dimmer == null || !session.getRoomUser().hasRoomOwner) {
			return;
		}
		
		response.init(RoomDimmerEditData);
		response.appendInt(dimmer.presets.length);
		response.appendInt(dimmer.currentPreset);
		for (int x = 0; x < dimmer.presets.length; x++) {
			response.appendInt(x + 1);
			// Code 2 marks a background-only preset and 1 any other; UpdateRoomDimmerHandler reads
			// the same code back.
			response.appendInt((dimmer.presets[x].backgroundOnly) ? 2 : 1);
			response.appendStr(dimmer.presets[x].color);
			response.appendInt(dimmer.presets[x].intensity);
		}
		session.send(response);
	}
}
