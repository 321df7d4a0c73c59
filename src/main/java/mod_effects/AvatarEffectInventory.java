/*
 * Holds one user's avatar effects, loaded from user_effects and keyed by effect id, plus the
 * effect currently worn. reload fills the map, and setCurrentEffect changes the worn effect and
 * tells the room. checkAndStopExpiredEffects drops expired effects and takes off the worn one if
 * it expired.
 */
package mod_effects;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.ObraRix;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;

public final class AvatarEffectInventory
{
	private final int userId;
	private final Map<Integer, AvatarEffect> effects = new ConcurrentHashMap<Integer, AvatarEffect>();
	/**
	 * Kept only in memory, not stored by this class; it starts as NO_EFFECT.
	 */
	private int currentEffect = AvatarEffect.NO_EFFECT;

	public AvatarEffectInventory(int userId)
	{
		this.userId = userId;
	}

	public void reload()
	{
		// Clearing first means other threads see the map empty or half filled while the query
		// runs. A duplicate effect_id keeps the last row read.
		effects.clear();
		DatabaseResult result = ObraRix.getInstance().getDb().query(
			"SELECT effect_id,total_duration,enabled,enabled_at FROM user_effects WHERE user_id=" + userId);
		while (result.row())
		{
			AvatarEffect effect = new AvatarEffect();
			effect.userId = userId;
			effect.effectId = result.getInt("effect_id");
			effect.totalDuration = result.getInt("total_duration");
			effect.enabled = result.getBoolean("enabled");
			effect.enabledAt = result.getTime("enabled_at");
			effects.put(effect.effectId, effect);
		}
		result.release();
	}

	public AvatarEffect getEffect(int effectId)
	{
		return effects.get(effectId);
	}

	public Collection<AvatarEffect> getEffects()
	{
		return effects.values();
	}

	public int getCurrentEffect()
	{
		return currentEffect;
	}

	public void setCurrentEffect(RoomUser user, int effectId)
	{
		currentEffect = effectId;
		if (user == null)
			return; // not in a room: worn from the next room on

		user.set("effect", effectId);
		ServerMessage msg = new ServerMessage(EEffectMessage.AvatarEffect);
		msg.appendInt(user.virtualId);
		msg.appendInt(effectId);
		user.room.broadcast(msg);
	}

	public void checkAndStopExpiredEffects(RoomUser user)
	{
		// Removing from a ConcurrentHashMap while iterating it throws no
		// ConcurrentModificationException. The method expects a user in a room, since the expiry
		// notice goes through user.getSession().
		for (AvatarEffect effect : effects.values())
		{
			if (effect.hasExpired())
			{
				effects.remove(effect.effectId);
				effect.delete();
				if (effect.effectId == currentEffect)
					setCurrentEffect(user, AvatarEffect.NO_EFFECT);

				ServerMessage msg = new ServerMessage(EEffectMessage.AvatarEffectExpired);
				msg.appendInt(effect.effectId);
				user.getSession().send(msg);
			}
		}
	}
}
