/*
 * Holds one user's effect row and its timer: getTimeLeft derives the seconds left from enabledAt
 * and totalDuration, and enable, insert and delete write that row to the user_effects table, keyed
 * by user and effect id.
 */
package mod_effects;

import org.obrarix.ObraRix;
import org.obrarix.storage.SQLHelper;

public final class AvatarEffect
{
	public static final int NO_EFFECT = -1;

	// DB members
	public int userId;
	public int effectId;
	public int totalDuration;
	public boolean enabled;
	public long enabledAt;

	public int getTimeLeft()
	{
		if (enabled)
		{
			// Whole seconds elapsed; e.g. enabled 90,500 ms ago gives 90, so a 120 s effect has 30
			// left.
			int timeSinceEnabling = (int)((System.currentTimeMillis() - enabledAt) / 1000);
			if (timeSinceEnabling >= totalDuration)
				return 0; // expired
			return totalDuration - timeSinceEnabling;
		}
		return -1; // disabled
	}

	public boolean hasExpired()
	{
		// Only an enabled effect can count as expired, since a disabled one returns -1.
		return getTimeLeft() == 0;
	}

	public void enable()
	{
		enabled = true;
		enabledAt = System.currentTimeMillis();
		ObraRix.getInstance().getDb().execute("UPDATE user_effects SET enabled=1,enabled_at='"
			+ SQLHelper.formatDate(enabledAt) + "' WHERE user_id=" + userId + " AND effect_id=" + effectId);
	}

	public void insert()
	{
		ObraRix.getInstance().getDb().execute("INSERT INTO user_effects(user_id,effect_id,total_duration) VALUES ("
			+ userId + "," + effectId + "," + totalDuration + ")");
	}

	public void delete()
	{
		ObraRix.getInstance().getDb().execute("DELETE FROM user_effects WHERE user_id=" + userId + " AND effect_id="
			+ effectId);
	}
}
