/*
 * Runs the same search as JoehPathfinder, but every list, counter and grid is passed in or local
 * to findPath, so calls share no state. Coordinates index all three grids as [x][y]. It returns
 * the start-to-goal chain of nodes, or an empty list when the goal is unreachable or more than
 * 2500 nodes were closed.
 */
package org.obrarix.rooms.pathfinding;

import java.util.ArrayList;
import java.util.List;

/**
 * A static impl of the Joeh pathfinder
 */
public final class JoehPathfinderStaticImpl
{

	private static final int HEURISTIC_ESTIMATE = 2; // Weight of the distance heuristic
	private static final int MAX_CYCLE_LIMIT = 2500; // Maximum amount of cycles the method will search before cancelling

	/**
	 * Holds nothing; findPath is static.
	 */
	public JoehPathfinderStaticImpl()
	{

	}

	public static List<PathfinderNode> findPath(int x, int y, int goalX, int goalY, byte[][] map, boolean[][] userMap, float[][] heightMap, float maxAscend, float maxDescend)
	{
		int numOfClosedNodes = 0;
		int numOfOpenNodes = 0;
		int maxX, maxY; // Precalculate these!

		PathfinderNode tmpNode;
		PathfinderNode parent;
		PathfinderNode newNode;

		maxX = userMap.length - 1;
		// Bounds come from userMap; map and heightMap must be at least as large.
		maxY = userMap[0].length - 1;

		parent = new PathfinderNode();
		parent.X = x;
		parent.Y = y;
		parent.parentX = x;
		parent.parentY = y;
		parent.H = HEURISTIC_ESTIMATE;
		parent.F = HEURISTIC_ESTIMATE;
		parent.G = 0;

		List<PathfinderNode> listClosed;
		NodeQueue listOpen;

		listClosed = new ArrayList<>();
		listOpen = new NodeQueue();

		listOpen.push(parent);
		numOfOpenNodes++;

		boolean pathFound = false;

		while (numOfOpenNodes > 0)
		{
			// Do our open list things:
			numOfOpenNodes--;
			parent = listOpen.pop();

			if (parent.X == goalX && parent.Y == goalY) // We've found our path!
			{
				pathFound = true;
				listClosed.add(parent);
				numOfClosedNodes++;
				break;
			}

			if (numOfClosedNodes > MAX_CYCLE_LIMIT) // Just in case, to be sure
			{
				break;
			}

			for (int i = 0; i < 4; i++)
			{
				newNode = new PathfinderNode();
				newNode.X = (short) (parent.X + DIRECTION[i][0]);
				newNode.Y = (short) (parent.Y + DIRECTION[i][1]);

				if (newNode.X >= 0 && newNode.Y >= 0 && newNode.X <= maxX && newNode.Y <= maxY
					&& map[newNode.X][newNode.Y] == 0)
				{
					if (!userMap[newNode.X][newNode.Y])
					{
						// Cells that reach this point have map value 0, so every step adds exactly
						// 1 to G.
						int newG = parent.G + map[newNode.X][newNode.Y] + 1;
						if (newG != parent.G)
						{
							final float hParent = heightMap[parent.X][parent.Y];
							final float hNew = heightMap[newNode.X][newNode.Y];

							// Rejects climbs above maxAscend and drops beyond maxDescend. For
							// example, from height 2.0 with maxDescend 1.0, a tile at 0.5 is
							// skipped.
							if (hParent - maxDescend > hNew || hParent + maxAscend < hNew)
							{
								continue;
							}

							int listIndex = -1;
							// Check if our new path is better
							for (int j = 0; j < numOfOpenNodes; j++)
							{
								tmpNode = listOpen.get(j);
								if (tmpNode.X == newNode.X && tmpNode.Y == newNode.Y)
								{
									listIndex = j;
									break;
								}
							}

							// An equal or cheaper queued entry for this cell wins.
							if (listIndex != -1 && listOpen.get(listIndex).G <= newG)
							{
								continue;
							}

							listIndex = -1;
							for (int j = 0; j < numOfClosedNodes; j++)
							{
								tmpNode = listClosed.get(j);
								if (tmpNode.X == newNode.X && tmpNode.Y == newNode.Y)
								{
									listIndex = j;
									break;
								}
							}

							// Likewise, an equal or cheaper closed entry wins.
							if (listIndex != -1 && listClosed.get(listIndex).G <= newG)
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

							// The heuristic is 2 per Chebyshev step plus a cross-product
							// tie-breaker scaled by 0.001 and truncated. With parent (5,5), start
							// (0,0) and goal (10,0), the product is 50, giving 0.05, which adds
							// nothing.
							newNode.H = (HEURISTIC_ESTIMATE * Math.max(Math.abs(newNode.X - goalX), Math.abs(newNode.Y - goalY)));
							newNode.H = (int) (newNode.H + Math.abs((xD1 * yD2) - (xD2 * yD1)) * 0.001);

							newNode.F = newNode.G + newNode.H;

							// Add it to path
							listOpen.push(newNode);
							numOfOpenNodes++;
						}
					}
				}
			}

			listClosed.add(parent);
			numOfClosedNodes++;
		}

		if (pathFound)
		{
			PathfinderNode topNode = listClosed.get(listClosed.size() - 1);

			// Keeps only the nodes linked by parent positions from the goal back to the start,
			// removing the rest in place.
			for (int j = numOfClosedNodes - 1; j >= 0; j--)
			{
				tmpNode = listClosed.get(j);

				if ((topNode.parentX == tmpNode.X && topNode.parentY == tmpNode.Y) || j == numOfClosedNodes - 1)
				{
					topNode = tmpNode;
				}
				else
				{
					listClosed.remove(j);
				}
			}

			return listClosed;
		}
		else
		{
			return new ArrayList<>(0);
		}
	}

	/**
	 * Step offsets for up, right, down and left; being a static field, it can be declared after
	 * findPath.
	 */
	private static final byte[][] DIRECTION =
	{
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
}
