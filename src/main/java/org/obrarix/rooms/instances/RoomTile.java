/*
 * Immutable x/y grid coordinate; equals compares both coordinates.
 */
package org.obrarix.rooms.instances;

public final class RoomTile
{

	public final int x;
	public final int y;

	public RoomTile(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public boolean equals(RoomTile obj)
	{

		if (obj.x == x && obj.y == y)
		{
			return true;
		}

		return false;
	}

}
