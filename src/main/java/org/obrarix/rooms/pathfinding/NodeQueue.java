package org.obrarix.rooms.pathfinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The open list of the pathfinder: nodes kept in order of their cost F, lowest first.
 */
public final class NodeQueue {
	private final List<PathfinderNode> nodes = new ArrayList<PathfinderNode>();

	/** Adds a node after the nodes that cost the same or less. */
	public void push(PathfinderNode node) {
		int i = nodes.size();
		while (i > 0 && nodes.get(i - 1).F > node.F) {
			i--;
		}
		nodes.add(i, node);
	}

	/** Removes and returns the node with the lowest cost. */
	public PathfinderNode pop() {
		return nodes.remove(0);
	}

	public PathfinderNode get(int index) {
		return nodes.get(index);
	}

	public int size() {
		return nodes.size();
	}
}
