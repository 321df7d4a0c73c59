/*
 * When a user touching its tile triggers this item and no timeout is pending, it shows state "-1"
 * for a timeout of 4. It then stores a random persistent state from GameUtil.getRandomInt(0, 7).
 */
package quanovio;

import org.obrarix.items.Item;
import org.obrarix.sessions.Session;
import org.obrarix.util.GameUtil;

public final class SpinningBottleItem extends Item
{
	@Override
	public void onTrigger(Session session, int request)
	{
		// no access or already busy?
		if (!session.getRoomUser().touches(getTile()) || hasTimeout())
			return;

		setTemporaryState("-1");
		setTimeout(4);
	}

	@Override
	public void onTimeout()
	{
		setPersistentState(Integer.toString(GameUtil.getRandomInt(0, 7)));
	}
}
