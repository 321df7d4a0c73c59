/*
 * Tracks one avatar inside a room: position, rotations, statuses, movement goal and path, carried
 * item and idle time, plus the session and user record bound to it. Changes that clients must see
 * set requiresUpdate, while carrying an item broadcasts at once through the room. Each pulse
 * advances the idle and carry timers, and requestNewTrip and clearMovement drive the goal and
 * next-step fields, with -1 meaning unset. serialize and appendStatusString write the avatar's
 * full and status-only wire forms.
 */
package org.obrarix.rooms.instances;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obrarix.core.DynamicObject;
import org.obrarix.events.Event;
import org.obrarix.rooms.pathfinding.PathfinderNode;
import org.obrarix.rooms.pathfinding.RotationCalculator;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.messages.SerializableObject;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.users.User;

public class RoomUser extends DynamicObject implements SerializableObject
{

	public static final Event onPulse = new Event("RoomUser.OnPulse");
	public static final Event onUnidle = new Event("RoomUser.OnUnidle");
	public RoomInstance room;
	private boolean invalidated;
	/**
	 * Per-room id that identifies this avatar in the carry and status messages.
	 */
	public final int virtualId;
	public int x;
	public int y;
	public float z;
	public byte headRotation;
	public byte bodyRotation;
	/**
	 * Maps each status key to an optional value; a null value is written as the bare key.
	 */
	public HashMap<String, String> statuses;
	public boolean requiresUpdate;
	public int idleTime;
	public int danceId;
	public int carryItemId;
	public int carryItemTimer;
	private User userInfo;
	public int goalX; // Where are we going?
	public int goalY; // Same as above
	public int nextX; // The next position
	public int nextY; // Same as above
	public float nextZ; // This is the height at the next position
	public byte movementTries;
	private boolean moveLock; // Whether we can move or not
	public boolean overrideNextTile; // Whether to force the next tile or not
	public List<PathfinderNode> path;
	public boolean startNewTrip; // Whether a new path needs to be established
	private Session session;
	public boolean hasRoomOwner;
	public boolean hasRoomRights;

	public RoomUser(int virtualId, RoomInstance room)
	{
		this.room = room;
		this.virtualId = virtualId;
		this.statuses = new HashMap<>();
		this.path = new ArrayList<>();
		// path must exist before this call, since clearMovement reads it.
		this.clearMovement();
	}

	public void invalidate()
	{
		this.invalidated = true;
	}

	public final boolean invalidated()
	{
		return this.invalidated;
	}

	public Session getSession()
	{
		return this.session;
	}

	public void setSession(Session session)
	{
		this.session = session;
	}

	public User getUser()
	{
		return this.userInfo;
	}

	public void setUserInfo(User info)
	{
		this.userInfo = info;
	}

	public void pulse()
	{
		if (onPulse.fire(this))
		{
			// Only when onPulse.fire returns true: standing still adds one per pulse, and having a
			// goal resets the count to 0.
			idleTime = this.isMoving() ? 0 : idleTime + 1;
		}

		if (this.carryItemId > 0)
		{
			// The timer starts at 240 in carryItem, so an item is dropped after 240 pulses.
			this.carryItemTimer--;

			if (this.carryItemTimer <= 0)
			{
				this.stopCarryItem();
			}
		}
	}

	public void unidle()
	{
		if (onUnidle.fire(this))
		{
			this.idleTime = 0;
		}
	}

	public boolean at(RoomTile tile)
	{
		return at(tile.x, tile.y);
	}

	public boolean at(int x, int y)
	{
		if (this.x == x && this.y == y)
		{
			return true;
		}

		return false;
	}

	public boolean touches(RoomTile tile)
	{
		return touches(tile.x, tile.y);
	}

	public boolean touches(int x, int y)
	{
		return RoomMap.tilesTouch(this.x, this.y, x, y);
	}

	public void requestNewTrip(RoomTile goal)
	{
		requestNewTrip(goal.x, goal.y);
	}

	public void requestNewTrip(int goalX, int goalY)
	{
		// A goal equal to the current tile is ignored, and any current trip continues.
		if (goalX != this.x || goalY != this.y)
		{
			this.path.clear();
			this.goalX = goalX;
			this.goalY = goalY;
			// The next step is reset to -1 so no stale step carries into the new trip.
			this.nextY = -1;
			this.nextX = -1;
			this.startNewTrip = true;
			this.requiresUpdate = true;
		}
	}

	public final boolean isMoving()
	{
		// A goalX of -1 is the no-goal marker set by clearMovement.
		if (goalX != -1)
		{
			return true;
		}

		return false;
	}

	public void clearMovement()
	{
		if (!this.path.isEmpty())
		{
			this.path.clear();
		}

		this.movementTries = 0;
		this.nextY = -1;
		this.nextX = -1;
		this.goalY = -1;
		this.goalX = -1;
	}

	public boolean canMove()
	{
		return !this.moveLock;
	}

	public void lockMovement()
	{
		this.moveLock = true;
		// Locking also drops any goal and path in progress.
		this.clearMovement();
	}

	public void unlockMovement()
	{
		this.moveLock = false;
	}

	public void addStatus(String key)
	{
		this.addStatus(key, null);
	}

	public void addStatus(String key, String value)
	{
		this.statuses.put(key, value);

		this.requiresUpdate = true;
	}

	public void removeStatus(String key)
	{
		this.statuses.remove(key);

		this.requiresUpdate = true;
	}

	public void removeInteractiveStatuses()
	{
		// Unlike removeStatus, this leaves requiresUpdate unchanged.
		this.statuses.remove("sit");
		this.statuses.remove("lay");
	}

	public void lookTo(int tileX, int tileY, boolean lockBody)
	{
		// No turning while a step is pending, when looking at the avatar's own tile, or while
		// lying.
		if (nextX != -1 || (tileX == this.x && tileY == this.y) || statuses.containsKey("lay"))
		{
			return;
		}

		byte rotation = RotationCalculator.calculateDirection(this.x, this.y, tileX, tileY);
		int diff = this.bodyRotation - rotation;

		this.headRotation = this.bodyRotation;

		// When seated or body-locked, only the head turns, one step from the body, and only when
		// the body faces 0, 2, 4 or 6. For example, body 2 looking toward direction 3 gives diff
		// -1 and head 3.
		if (lockBody || statuses.containsKey("sit"))
		{
			if (this.bodyRotation == 2 || this.bodyRotation == 4)
			{
				if (diff > 0)
				{
					this.headRotation = (byte) (this.bodyRotation - 1);
				}
				else if (diff < 0)
				{
					this.headRotation = (byte) (this.bodyRotation + 1);
				}
			}
			else if (this.bodyRotation == 0 || this.bodyRotation == 6)
			{
				if (diff > 0)
				{
					this.headRotation = (byte) (this.bodyRotation - 1);
				}
				else if (diff < 0)
				{
					this.headRotation = (byte) (this.bodyRotation + 1);
				}
			}
		}
		else
		{
			// Within one step of the body, only the head turns; otherwise the whole avatar turns.
			// For example, body 2 looking at direction 6 (diff -4) sets both rotations to 6.
			if (diff > -2 && diff < 2)
			{
				this.headRotation = rotation;
			}
			else
			{
				this.headRotation = rotation;
				this.bodyRotation = rotation;
			}
		}

		this.requiresUpdate = true;
	}

	public void stopCarryItem()
	{
		this.carryItem(0);
	}

	public void carryItem(int itemId)
	{
		this.carryItemId = itemId;

		if (itemId > 0)
		{
			// This gives 240 pulses before pulse() drops the item; an itemId of 0 or below clears
			// the timer.
			this.carryItemTimer = 240;
		}
		else
		{
			this.carryItemTimer = 0;
		}

		ServerMessage msg = new ServerMessage(EServerMessage.CarryObject);
		msg.appendInt(this.virtualId);
		msg.appendInt(this.carryItemId);

		// Sent even when clearing, so clients see the item removed.
		room.broadcast(msg);

	}

	public void appendStatusString(ServerMessage msg)
	{
		msg.appendInt(this.virtualId);
		msg.appendInt(this.x);
		msg.appendInt(this.y);
		msg.appendStr(Float.toString(this.z).replace(',', '.'));
		msg.appendInt(this.headRotation);
		msg.appendInt(this.bodyRotation);
		// Status block: '/' first, then 'key value/' or 'key/' for each entry, then a closing '/'.
		// Entries come in HashMap order, so they have no fixed order.
		msg.append('/');

		for (Map.Entry<String, String> status : this.statuses.entrySet())
		{
			msg.append(status.getKey());
			if (status.getValue() != null)
			{
				msg.append(' ');
				msg.append(status.getValue());
			}
			msg.append('/');
		}

		msg.appendStr("/");
	}

	@Override
	public void serialize(ServerMessage msg)
	{
		// userInfo must be set through setUserInfo first; unlike appendStatusString, z is written
		// without the comma replacement.
		msg.appendInt(userInfo.id);
		msg.appendStr(userInfo.username);
		msg.appendStr(userInfo.motto);
		msg.appendStr(userInfo.figure);
		msg.appendInt(virtualId);
		msg.appendInt(x);
		msg.appendInt(y);
		msg.appendStr(Float.toString(z));
		msg.appendInt(2);
		msg.appendInt(1);
		msg.appendStr(Character.toString(userInfo.gender));
		msg.appendInt(-1);
		msg.appendInt(-1);
		msg.appendInt(-1); // TODO Group
		msg.appendStr("");
		msg.appendInt(0);
	}
}
