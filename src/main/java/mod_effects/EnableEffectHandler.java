/*
 * Starts the timer of an owned effect that is not yet enabled, and tells the client which effect
 * id was enabled.
 */
package mod_effects;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class EnableEffectHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		AvatarEffectInventory effects = session.get("effects");
		if (effects == null)
			return;

		int effectId = request.readInt();
		AvatarEffect effect = effects.getEffect(effectId);
		// Unknown or already running effects are ignored, so a repeated request does not reset
		// enabledAt.
		if (effect != null && !effect.enabled)
		{
			effect.enable();

			response.init(EEffectMessage.AvatarEffectEnabled);
			response.appendInt(effect.effectId);
			session.send(response);
		}
	}
}
