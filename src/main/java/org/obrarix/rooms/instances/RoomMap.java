/*
 * Holds a room's per-tile grids, indexed [x][y]: tile state, floor height and whether a user
 * stands on the tile. It answers bounds and walkability queries against these grids, and walkable
 * combines bounds, occupancy and tile state. Static helpers work out which tiles an item covers
 * and whether two tiles are adjacent.
 */
package org.obrarix.rooms.instances;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.items.Item;

public final class RoomMap
{

	public static final byte OPEN = 0;
	public static final byte CLOSED = 1;
	public static final byte INTERACTIVE = 2;
	/**
	 * Each tile holds OPEN, CLOSED or INTERACTIVE; walkable treats any other value like OPEN.
	 */
	public byte[][] state;
	public float[][] height;
	public boolean[][] users;

	public RoomMap(int maxX, int maxY)
	{
		this.state = new byte[maxX][maxY];
		this.height = new float[maxX][maxY];
		this.users = new boolean[maxX][maxY];
	}

	public boolean exists(RoomTile tile)
	{
		return exists(tile.x, tile.y);
	}

	public boolean exists(int x, int y)
	{
		// Bounds come from state alone, so height and users must keep the same dimensions.
		if (x >= 0 && x < state.length && y >= 0 && y < state[0].length)
		{
			return true;
		}

		return false;
	}

	public boolean walkable(RoomTile tile, boolean lastStep)
	{
		return walkable(tile.x, tile.y, lastStep);
	}

	public boolean walkable(int x, int y)
	{
		return walkable(x, y, false);
	}

	public boolean walkable(int x, int y, boolean lastStep)
	{
		// Bounds are checked first so the array reads below cannot go out of range.
		if (!exists(x, y))
		{
			return false;
		}

		if (users[x][y])
		{
			return false;
		}

		if (state[x][y] == CLOSED)
		{
			return false;
		}

		// Interactive tiles can only be the final step of a walk
		if (state[x][y] == INTERACTIVE && !lastStep)
		{
			return false;
		}

		return true;
	}

	public static List<RoomTile> getAffectedTiles(Item obj, boolean includeRoot)
	{
		return getAffectedTiles(obj.definition.length, obj.definition.width, obj.x, obj.y, obj.rotation, includeRoot);
	}

	public static List<RoomTile> getAffectedTiles(byte length, byte width, int X, int Y, byte rotation, boolean includeRoot)
	{
		List<RoomTile> tiles = new ArrayList<>(0);

		// TODO Precalculate this
		if (length != width)
		{
			// Rotations 0 and 4 swap the footprint: length 2, width 1 at (3,5) becomes one column
			// by two rows, giving (3,5) and (3,6).
			if (rotation == 0 || rotation == 4)
			{
				byte tmpL = length;
				length = width;
				width = tmpL;
			}
		}

		for (int iX = X; iX < X + length; iX++)
		{
			for (int iY = Y; iY < Y + width; iY++)
			{
				// Without includeRoot, the item's anchor tile (X, Y) is left out.
				if (includeRoot || iX != X || iY != Y)
				{
					tiles.add(new RoomTile(iX, iY));
				}
			}
		}

		return tiles;
	}

	public static boolean tilesTouch(int x, int y, int x2, int y2)
	{
		// This is a Chebyshev distance of at most 1, so diagonal neighbours and the same tile both
		// count as touching.
		if (Math.abs(x - x2) <= 1 && Math.abs(y - y2) <= 1)
		{
			return true;
		}

		return false;
	}
}
