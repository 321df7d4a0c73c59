/*
 * Search node holding a grid position, its parent's position, and the G, H and F costs.
 */
package org.obrarix.rooms.pathfinding;

public final class PathfinderNode
{

	public int X;
	public int Y;
	public int parentX;
	public int parentY;
	public int H;
	public int F;
	public int G;

	public PathfinderNode()
	{

	}

	public PathfinderNode(short X, short Y)
	{
		this.X = X;
		this.Y = Y;
	}

}
