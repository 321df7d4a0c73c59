/*
 * Attaches four listeners (login, room entry, each room user pulse, and the user info sent with a
 * room's content) and handlers for message ids 228, 372 and 373. All effect behavior runs through
 * these listener and handler classes.
 */
package mod_effects;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.handlers.GetRoomContentDataHandler;

@ModuleInfo(name = "mod_effects", description = "Enables support for avatar effects.", author = "Example Author", url = "http://modules.obrarix.example/mod_effects/", version = "1.0.0", dependencies = {})
public final class mod_effects extends Module
{
	public mod_effects()
	{
		getAutoLoader().eventListener(Session.onLogin, new LoginHook());
		getAutoLoader().eventListener(Session.onRoomEnter, new RoomEnterHook());
		getAutoLoader().eventListener(RoomUser.onPulse, new RoomUserPulseHook());
		getAutoLoader().eventListener(GetRoomContentDataHandler.onSendUserInfo, new EnterRoomSendUserInfoHook());
		getAutoLoader().msgHandler(228, new GetAvatarEffectInventory()); // gets the effect inventory
		getAutoLoader().msgHandler(372, new ApplyEffectHandler());		 // applies (puts on) an effect
		getAutoLoader().msgHandler(373, new EnableEffectHandler());		 // enables an effect
	}
}
