package sytalor;

import org.obrarix.items.InteractableItem;
import org.obrarix.rooms.instances.RoomTile;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;

public final class OneWayDoorItem extends InteractableItem
{
	/**
	 * Handles interaction events for One Way Door/Gate furniture items.
	 */
	@Override
	public void onTrigger(Session session, int newState)
	{
		RoomUser user = session.getRoomUser();
		RoomTile frontTile = getTileInFront();

		// If the user is not on the front tile and is able to move, send them there first.
		if (!user.at(frontTile) && user.canMove())
		{
			user.requestNewTrip(frontTile.x, frontTile.y);

			return;
		}

		// If the tile behind the door is not walkable, we can't pass, so return.
		if (!room.getMap().walkable(getTileBehind(), true))
		{
			return;
		}

		// A second user is ignored while the door holds one.
		if (!inUse())
		{
			setUser(user);
			// The user is held and walked onto the door tile; the timeout then moves them behind
			// it.
			user.lockMovement();
			user.overrideNextTile = true;
			user.requestNewTrip(x, y);

			setTimeout(2);
		}
	}

	/**
	 * Handles the Item timeout event.
	 * Make the user step back if they are on the door tile,
	 * at the second timeout release them back into the AI.
	 */
	@Override
	protected void onTimeout()
	{
		if (inUse())
		{
			RoomUser user = getUser();

			if (user.at(getTile()))
			{
				user.requestNewTrip(getTileBehind());

				// Start the timeout again, end it when the user has reached the back tile.
				setTimeout(1);
			}
			else if (user.at(getTileBehind()))
			{
				// Movement is unlocked only once the user stands on the tile behind the door.
				user.unlockMovement();

				clearUser();
			}
			else
			{
				// Still walking: look again at the next timeout.
				setTimeout(1);
			}
		}
		else
		{
			// The user has left the room: show the door free again.
			clearUser();
		}
	}
}
