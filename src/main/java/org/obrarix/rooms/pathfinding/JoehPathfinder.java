/*
 * Grid pathfinder for one room that keeps references to the room's tile, user and height grids and
 * runs a search over four-way steps, driven by a NodeQueue open list, on each findPath call. A
 * step is allowed only onto an in-bounds cell with map value 0, no user, and a height within the
 * climb and drop limits. Searched nodes collect in a closed list; once the goal is reached, that
 * list is pruned to the chain of parents and returned, while failure or the cycle cap yields an
 * empty list.
 */
package org.obrarix.rooms.pathfinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Instance variant of {@link JoehPathfinderStaticImpl}
 */
public final class JoehPathfinder
{

	private static final int HEURISTIC_ESTIMATE = 2; // Weight of the distance heuristic
	private static final int MAX_CYCLE_LIMIT = 2500; // Maximum amount of cycles the method will search before cancelling
	private final byte[][] map;
	private final boolean[][] userMap;
	private float[][] heightMap;
	/**
	 * These are the last valid indices, taken from userMap; map and heightMap are indexed with the
	 * same bounds.
	 */
	private final int maxX, maxY; // Precalculate these!
	private NodeQueue listOpen; // A list of recently found nodes, and their places in the tree
	private List<PathfinderNode> listClosed; // List of old searched stuff
	private boolean pathFound = false; // Have we found a path?
	private final float maxAscend;
	private final float maxDescend;

	public JoehPathfinder(byte[][] map, boolean[][] userMap, float[][] heightMap, float maxAscend, float maxDescend)
	{
		this.map = map;
		this.userMap = userMap;
		this.heightMap = heightMap;
		this.maxAscend = maxAscend;
		this.maxDescend = maxDescend;
		this.maxX = userMap.length - 1;
		this.maxY = userMap[0].length - 1;
		this.listOpen = new NodeQueue();
		this.listClosed = new ArrayList<>();
	}

	public List<PathfinderNode> findPath(int x, int y, int goalX, int goalY)
	{
		// Offsets for up, right, down and left as (dx, dy); no diagonal steps.
		final byte[][] directions = {
			{
				0, -1
			},
			{
				1, 0
			},
			{
				0, 1
			},
			{
				-1, 0
			}
		};

		int openListCount = 0;
		int closedListCount = 0;
		PathfinderNode parent;

		// Start each search afresh
		this.listOpen = new NodeQueue();
		// A fresh list here means a list returned by an earlier call is not reused by this one.
		this.listClosed = new ArrayList<>();
		this.pathFound = false;

		parent = new PathfinderNode();
		parent.X = x;
		parent.Y = y;
		parent.parentX = x;
		parent.parentY = y;
		parent.H = HEURISTIC_ESTIMATE;
		parent.F = HEURISTIC_ESTIMATE;
		parent.G = 0;

		this.listOpen.push(parent);
		openListCount++;

		while (openListCount > 0)
		{
			// Do our open list things:
			openListCount--;
			parent = this.listOpen.pop();

			if (parent.X == goalX && parent.Y == goalY) // We've found our path!
			{
				this.pathFound = true;
				this.listClosed.add(parent);
				closedListCount++;
				break;
			}

			// Once more than 2500 nodes are closed, the search gives up and an empty list is
			// returned.
			if (closedListCount > MAX_CYCLE_LIMIT) // Just in case, to be sure
			{
				break;
			}

			for (int i = 0; i < 4; i++)
			{
				final PathfinderNode newNode = new PathfinderNode();
				newNode.X = (short) (parent.X + directions[i][0]);
				newNode.Y = (short) (parent.Y + directions[i][1]);

				if (newNode.X >= 0 && newNode.Y >= 0 && newNode.X <= maxX && newNode.Y <= maxY
					&& map[newNode.X][newNode.Y] == 0)
				{
					if (!userMap[newNode.X][newNode.Y])
					{
						// Only cells with map value 0 get here, so each step costs exactly 1.
						final int newG = parent.G + map[newNode.X][newNode.Y] + 1;
						if (newG != parent.G)
						{
							final float hParent = heightMap[parent.X][parent.Y];
							final float hNew = heightMap[newNode.X][newNode.Y];

							// A step must stay within [hParent - maxDescend, hParent + maxAscend].
							// For example, from height 1.0 with maxAscend 1.5, a tile at 3.0 is
							// rejected.
							if (hParent - maxDescend > hNew || hParent + maxAscend < hNew)
							{
								continue;
							}

							int listIndex = -1;
							// Check if our new path is better
							for (int j = 0; j < openListCount; j++)
							{
								final PathfinderNode curNode = this.listOpen.get(j);
								if (curNode.X == newNode.X && curNode.Y == newNode.Y)
								{
									listIndex = j;
									break;
								}
							}

							// Skip the cell if it is already queued or closed at an equal or lower
							// cost.
							if (listIndex != -1 && this.listOpen.get(listIndex).G <= newG)
							{
								continue;
							}

							listIndex = -1;
							for (int j = 0; j < closedListCount; j++)
							{
								final PathfinderNode curNode = this.listClosed.get(j);
								if (curNode.X == newNode.X && curNode.Y == newNode.Y)
								{
									listIndex = j;
									break;
								}
							}

							if (listIndex != -1 && this.listClosed.get(listIndex).G <= newG)
							{
								continue;
							}

							// New better path, lets set it up
							newNode.parentX = parent.X;
							newNode.parentY = parent.Y;
							newNode.G = newG;

							// Distance heuristic with a small cross-product tie-breaker
							final int xD1 = parent.X - goalX;
							final int xD2 = x - goalX;

							final int yD1 = parent.Y - goalY;
							final int yD2 = y - goalY;

							// H is twice the larger axis distance: newNode (4,2) to goal (1,7)
							// gives 2 * max(3,5) = 10. The cross product of parent-to-goal and
							// start-to-goal is scaled by 0.001 and truncated, so it adds 1 only
							// for each full 1000.
							newNode.H = (HEURISTIC_ESTIMATE * Math.max(Math.abs(newNode.X - goalX), Math.abs(newNode.Y - goalY)));
							newNode.H = (int) (newNode.H + Math.abs((xD1 * yD2) - (xD2 * yD1)) * 0.001);

							newNode.F = newNode.G + newNode.H;

							// Add it to path
							this.listOpen.push(newNode);
							openListCount++;
						}
					}
				}
			}

			this.listClosed.add(parent);
			closedListCount++;
		}

		if (this.pathFound)
		{
			PathfinderNode topNode = this.listClosed.get(this.listClosed.size() - 1);

			// Walks the closed list backwards from the goal, keeping each node found at the
			// current node's parent position and removing the rest. This leaves the path from
			// start to goal in list order.
			for (int j = closedListCount - 1; j >= 0; j--)
			{
				final PathfinderNode pNode = this.listClosed.get(j);

				if ((topNode.parentX == pNode.X && topNode.parentY == pNode.Y) || j == closedListCount - 1)
				{
					topNode = pNode;
				}
				else
				{
					this.listClosed.remove(j);
				}
			}

			return listClosed;
		}
		else
		{
			return new ArrayList<>(0);
		}
	}
}
