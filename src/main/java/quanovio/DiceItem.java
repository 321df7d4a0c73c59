package quanovio;

import org.obrarix.items.Item;
import org.obrarix.sessions.Session;
import org.obrarix.util.GameUtil;

public final class DiceItem extends Item
{
	@Override
	public void onTrigger(Session session, int request)
	{
		// no access or already busy?
		if (!session.getRoomUser().touches(getTile()) || hasTimeout())
			return;

		// if it's a close request, close the dice
		if (request == -1)
			setPersistentState("0");

		// else spin the dice
		else
		{
			// Shows the spinning state without persisting it until the timeout below fires
			// onTimeout and stores the roll.
			setTemporaryState("-1");
			setTimeout(4);
		}
	}

	@Override
	public void onTimeout()
	{
		int roll = GameUtil.getRandomInt(1, 5);
		setPersistentState(Integer.toString(roll));
	}
}
