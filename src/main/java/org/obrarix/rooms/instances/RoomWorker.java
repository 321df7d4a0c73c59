/*
 * Runs one thread per worker that, on each pass, either pulses every assigned room instance or
 * asks the RoomManager to unload it. assign() and unassign() change the ConcurrentHashMap while
 * the thread iterates over it, which that map permits. load() reports how many instances are
 * assigned.
 */
package org.obrarix.rooms.instances;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.core.Logger;
import org.obrarix.rooms.RoomManager;

/**
 * Pulses the room instances assigned to it, and unloads those that no longer need to be loaded.
 */
public final class RoomWorker implements Runnable {
	private final int index;
	private final RoomManager mgr;
	private final Map<Integer, RoomInstance> instances = new ConcurrentHashMap<Integer, RoomInstance>();
	private Thread thread;
	/**
	 * This field is volatile so that a stop() called from another thread is seen by the run loop.
	 */
	private volatile boolean alive;

	public RoomWorker(int index, RoomManager mgr) {
		this.index = index;
		this.mgr = mgr;
	}

	public void start() {
		// This check prevents a second thread from starting while the worker is alive.
		if (!this.alive) {
			this.alive = true;
			this.thread = new Thread(this, "RoomWorker #" + this.index);
			this.thread.start();
		}
	}

	public void stop() {
		this.alive = false;
		if (this.thread != null) {
			// The interrupt wakes the thread from its sleep, so run() returns at once.
			this.thread.interrupt();
		}
	}

	public void assign(RoomInstance instance) {
		instance.setWorkerIndex(this.index);
		this.instances.put(instance.getInfo().id, instance);
	}

	public void unassign(int roomId) {
		this.instances.remove(roomId);
	}

	/** Returns the number of room instances assigned to this worker. */
	public int load() {
		return this.instances.size();
	}

	public void run() {
		while (this.alive) {
			long start = System.currentTimeMillis();
			for (RoomInstance instance : this.instances.values()) {
				try {
					if (instance.requiresUnload()) {
						this.mgr.unloadRoomInstance(instance.getInfo().id);
					} else {
						instance.pulse();
					}
				} catch (Exception ex) {
					// An exception from one room is logged, and the pass continues with the next
					// room.
					Logger.getInstance().error(this.toString(), String.format("Error pulsing room #%d.", instance.getInfo().id), ex);
				}
			}

			try {
				// Sleeps for the rest of the interval: with a 500 ms interval and a 120 ms pass it
				// sleeps 380 ms; a pass longer than the interval gives 0.
				Thread.sleep(Math.max(0, RoomInstance.PULSE_INTERVAL - (System.currentTimeMillis() - start)));
			} catch (InterruptedException ex) {
				return;
			}
		}
	}

	public String toString() {
		return "RoomWorker #" + this.index;
	}
}
