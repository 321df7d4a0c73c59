/*
 * Reads an effect id from the client and makes it the room user's current effect through the
 * session's effect inventory.
 */
package mod_effects;

import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class ApplyEffectHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		AvatarEffectInventory effects = session.get("effects");
		// Sessions without an inventory (LoginHook stores it) are ignored.
		if (effects == null)
			return;

		// cancel effect?
		int effectId = request.readInt();
		AvatarEffect effect = effects.getEffect(effectId);
		RoomUser user = session.getRoomUser();
		// NO_EFFECT (-1) takes an effect off without needing an inventory entry; any other id must
		// be owned and enabled.
		if (effectId == AvatarEffect.NO_EFFECT || (effect != null && effect.enabled))
			effects.setCurrentEffect(user, effectId);
	}
}
