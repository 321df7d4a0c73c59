package mod_effects;

import org.obrarix.events.EventListener;
import org.obrarix.sessions.Session;

public class RoomEnterHook implements EventListener
{
	@Override
	public boolean handle(Object subject, Object args)
	{
		Session session = (Session)subject;
		// Null when login stored no inventory; then nothing is reapplied.
		AvatarEffectInventory effects = session.get("effects");

		// if user was wearing an effect, re-set effect in the new roomuser object
		if (effects != null && effects.getCurrentEffect() != AvatarEffect.NO_EFFECT)
			effects.setCurrentEffect(session.getRoomUser(), effects.getCurrentEffect());
		return true;
	}
}
