/*
 * On each room user pulse, has the user's effect inventory stop any effects whose time has run
 * out.
 */
package mod_effects;

import org.obrarix.events.EventListener;
import org.obrarix.rooms.instances.RoomUser;

public class RoomUserPulseHook implements EventListener
{
	@Override
	public boolean handle(Object subject, Object args)
	{
		RoomUser user = (RoomUser)subject;
		// Room users without a session are skipped.
		if (user.getSession() != null)
		{
			AvatarEffectInventory effects = user.getSession().get("effects");
			if (effects != null)
				effects.checkAndStopExpiredEffects(user);
		}
		return true;
	}
}
