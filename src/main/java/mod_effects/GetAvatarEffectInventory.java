/*
 * Answers an inventory request with a count, then one record per owned effect: its id, its total
 * duration, a flag that is true while it is not enabled, and the seconds left.
 */
package mod_effects;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetAvatarEffectInventory implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		AvatarEffectInventory effects = session.get("effects");
		if (effects == null)
			return;

		response.init(EEffectMessage.AvatarEffects);
		response.appendInt(effects.getEffects().size());
		for (AvatarEffect effect : effects.getEffects())
		{
			response.appendInt(effect.effectId);	// effectId
			response.appendInt(effect.totalDuration);// duration
			response.appendBool(!effect.enabled);	// permanent?
			// Disabled effects send -1 here, and enabled effects whose time has run out send 0.
			response.appendInt(effect.getTimeLeft());// delay in seconds / time left
		}
		session.send(response);
	}
}
