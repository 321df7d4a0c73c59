/*
 * Module whose constructor registers a login listener that loads each user's rated rooms, a
 * listener on the room-content event of GetRoomContentDataHandler, and the handler for message id
 * 261.
 */
package telrivio;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.handlers.GetRoomContentDataHandler;

@ModuleInfo(
	name = "telrivio",
	description = "Allows users to rate guestrooms (thumbs up / thumbs down) they haven't rated yet..",
	version = "1.0.0",
	author = "Alex 'Modder'",
	url = "http://modules.example/telrivio/",
	dependencies = {}
)
public final class telrivio extends Module
{
	public telrivio() {
		getAutoLoader().eventListener(Session.onLogin, new LoginHook());
		getAutoLoader().eventListener(GetRoomContentDataHandler.onSendRoomContent, new SendRoomContentHook());
		getAutoLoader().msgHandler(261, new RateRoomHandler());
	}
}
