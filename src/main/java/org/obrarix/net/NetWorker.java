package org.obrarix.net;

import java.io.IOException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.List;

import org.obrarix.core.Logger;

/**
 * Manager for an array of NetConnections.<br /><br />
 * 
 * This worker will spend most of it's time in selector.select(), waking up when it is ready
 * to send or receive data from one or more of it's assigned NetConnections.<br /><br />
 * 
 * Pending connections are registered on the selector, after which the NetManager is notified
 * so that it can start a session for them.
 */
public final class NetWorker implements Runnable {
	
	// ---------
	// ATTRIBUTES
	// ---------
	
	/** The index of this worker. */
	private final int index;
	
	/** The manager of this worker. */
	private NetManager mgr;
	
	/** True as long as this worker is not stopped. */
	private volatile boolean alive;
	
	/** The thread this worker runs in. */
	private Thread thread;
	
	/** The Selector for all our connections' channels. */
	private Selector selector;
	
	/** The number of connections handled by this worker. */
	private int load;
	
	/** Connections which were accepted, but not initialized yet. */
	private List<NetConnection> pending;
	
	
	
	// ---------
	// CONSTRUCTION
	// ---------
	
	/**
	 * Creates a new NetWorker.
	 * @param index
	 * @param mgr
	 */
	public NetWorker(int index, NetManager mgr) {
		this.index = index;
		this.mgr = mgr;
		this.pending = new ArrayList<NetConnection>();
		
		try {
			// On failure the selector stays null, and start() or enqueueNewConnection() will then
			// fail.
			this.selector = Selector.open();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	
	// ---------
	// THREAD CONTROL
	// ---------
	
	/**
	 * Starts a new worker thread.
	 */
	public void start() {
		if (!this.alive) {
			this.alive = true;
			this.thread = new Thread(this, this.toString());
			// Runs at maximum priority, above the module pulse thread and listener thread.
			this.thread.setPriority(Thread.MAX_PRIORITY);
			this.thread.start();
		}
	}

	/**
	 * Stops the worker thread for this NetWorker by closing its selector.<br /><br />
	 * Should only be called when the application is stopping!
	 */
	public void stop() {
		if (this.alive) {
			this.alive = false;
			
			try {
				// Closing the selector makes a blocked select() throw ClosedSelectorException,
				// which run() ignores before seeing alive == false. Registered channels are not
				// closed by this.
				this.selector.close();
			} catch (IOException ex) {
				Logger.getInstance().error(this, "Error while closing selector.", ex);
			}
		}
	}
	
	
	
	// ---------
	// NET INTERFACE
	// ---------
	
	/**
	 * Enqueues the given NetConnection to be handled by this worker as soon as possible.
	 */
	public void enqueueNewConnection(NetConnection conn) {
		// Add to waiting list
		synchronized(this.pending) {
			// Shares the lock with run(), so adding does not race with the list being drained and
			// cleared.
			this.pending.add(conn);
		}
		
		// Notify worker thread that a new connection is waiting, otherwise it might not be picked up until the selector wakes up
		this.selector.wakeup();
	}
	
	/**
	 * Unregisters the given NetConnection from this worker, decreasing the workload.<br /><br />
	 * This method should <b>always</b> be called after closing a connection, unless the NetConnection
	 * was never assigned to this worker.
	 * @param conn
	 */
	public void unregister(NetConnection conn) {
		// Counterpart of load++ in run(). Connections that failed assignWorker() never counted and
		// have no worker, so they never reach this.
		this.load--;
	}
	
	
	
	// ---------
	// THREAD LOOP
	// ---------
	
	/**
	 * Infinitely processes incoming data for registered connection sockets and sends data when it is available.
	 */
	public void run() {
		while (this.alive) {
			
			// Add all pending NetConnections
			synchronized(this.pending) {
				// Registration happens on this thread, between selects. Registering from another
				// thread while select() is blocked on this selector would block that thread.
				if (!this.pending.isEmpty()) {
					// Add each connection to the selector, let the Net manager know we accept this connection
					for(NetConnection conn : this.pending) {
						// Failed assignments are dropped when the list is cleared and get no
						// session.
						if (conn.assignWorker(this, this.selector)) {
							// Keep track of load
							this.load++;
							
							// Let the manager know there's a new player connection
							this.mgr.onAcceptedByWorker(conn);
						}
					}
					
					// And clear the list when done (assigning worker)
					this.pending.clear();
				}
			}
			
			// Sleep on the selector, No CPU cycles wasted here
			try {
				// Blocks until a key is ready, wakeup() is called or the selector is closed.
				this.selector.select();
				
				// For every updated SelectionKey, process all messages
				for(SelectionKey key : this.selector.selectedKeys()) {
					// Make sure this selection key is still valid
					if (key.isValid()) {
						// Attached in assignWorker().
						NetConnection conn = (NetConnection)key.attachment();
						
						// Check if we're ready to read bytes
						if (key.isReadable()) {
							try {
								// false covers a peer close, an empty read and an invalid message
								// length. continue skips the write step for the closed connection.
								if (!conn.onRead()) {
									// Connection might have been closed by the user
									key.cancel();
									// The key is cancelled first. close() then decrements the load
									// and notifies the handler.
									conn.close("disconnected by user");
									continue;
								}
							}
							catch (Exception ex) {
								// Reading failed, close the connection
								key.cancel();
								conn.close("reading error");
								continue;
							}
						}
						
						// Check if we're ready to write bytes
						if (key.isWritable()) {
							try {
								// Send pending bytes
								conn.onWrite();
							}
							catch (Exception ex) {
								// Even writing the bytes failed, something is up
								key.cancel();
								conn.close("sending error");
							}
						}
					}
				}
				
				// continue inside the loop does not skip this, so handled keys are always removed.
				this.selector.selectedKeys().clear();
				
			}
			
			catch (ClosedSelectorException ex) {
				// Worker was stopped, just ignore it.
			}
			
			catch (Exception ex) {
				// The loop keeps running. Only alive decides when it exits.
				Logger.getInstance().error(this, "Failed grabbing updated selector keys, retrying...", ex);
			}
			
		}
	}
	

	
	// ---------
	// UTILITY
	// ---------
	
	/**
	 * Returns the index of this worker.
	 * @return
	 */
	public int index() {
		return this.index;
	}
	
	/**
	 * Returns the manager of this worker.
	 * @return
	 */
	public NetManager getMgr() {
		return this.mgr;
	}
	
	/**
	 * Returns <b>false</b> if this worker has been stopped.
	 * @return
	 */
	public boolean alive() {
		return this.alive;
	}
	
	/**
	 * Returns the number of loaded NetConnections.
	 * @return
	 */
	public int load() {
		return this.load;
	}
	
	
	
	// ---------
	// TO-STRINGING
	// ---------
	
	/**
	 * Returns a name ending with this worker's index. Used for thread.
	 * @return
	 */
	public String toString() {
		return "NetWorker #" + this.index;
	}
	
}
