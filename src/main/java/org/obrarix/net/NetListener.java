package org.obrarix.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Set;

import org.obrarix.core.Logger;

/**
 * Listens for new connections from players on the external game port.<br /><br />
 * 
 * Every accepted connection is wrapped in a NetConnection and passed to the NetManager,
 * which checks the IP blacklist and hands it to the NetWorker with the lowest load.
 */
public final class NetListener implements Runnable {
	
	// ---------
	// ATTRIBUTES
	// ---------
	
	/** On which port do we listen for connections? */
	private int port;
	
	/** NetManager instance that handles the events from this listener. */
	private NetManager mgr;
	
	/** Indicates whether this listener is accepting connections. Set to false to stop it. */
	private volatile boolean listening;
	
	/** The thread that listener runs in. */
	private Thread thread;
	
	/** The ServerSocketChannel that is bound on port. */
	private ServerSocketChannel listener;
	
	/** The Selector for our listener channel. */
	private Selector selector;
	
	
	
	// ---------
	// CONSTRUCTION
	// ---------
	
	/**
	 * Creates a new net listener.
	 * @param port TCP port this listener listens on
	 * @param mgr Net manager instance to handle convenience events.
	 */
	public NetListener(int port, NetManager mgr) {
		this.port = port;
		this.mgr = mgr;
	}

	
	
	// ---------
	// LISTEN LOOP
	// ---------
	
	/**
	 * Opens port, selector and starts the listener thread.
	 */
	public boolean start() {
		// A second call while listening returns false.
		if (!this.listening) {
			try {
				// Create selector that will contain our server channel to wake up when a new connection is waiting
				this.selector = Selector.open();
				this.listener = ServerSocketChannel.open();
				// Non-blocking mode is required before a channel can be registered with a
				// selector.
				this.listener.configureBlocking(false);
				this.listener.socket().bind(new InetSocketAddress(this.port));
				this.listener.register(this.selector, SelectionKey.OP_ACCEPT);
			} catch (Exception ex) {
				Logger.getInstance().error("NetListener", String.format("Could not start listening on TCP port %d!", this.port), ex);
				// Close failures are ignored. The method returns false either way.
				try {
					if (this.listener != null) this.listener.close();
					if (this.selector != null) this.selector.close();
				} catch (IOException closeEx) {
				}
				return false;
			}
			
			// Everything okay, fire up the listener thread
			this.thread = new Thread(this, "NetListener (TCP/" + port);
			// Set before the thread starts so that run() enters the loop.
			this.listening = true;
			this.thread.start();
			
			Logger.getInstance().info("NetListener", String.format("Listening for game connections on TCP port %d.", this.port));
			return true;
		}
		
		return false;
	}
	
	/**
	 * Stops listening on the port and tries to stop the listener thread as soon as possible.<br /><br />
	 * Accepted connections are <b>not</b> closed.
	 */
	public void stop() {
		// The flag is volatile and checked at the top of the loop. The interrupt and the selector
		// close both make a blocked select() return.
		this.listening = false;
		
		// Interrupt the listener thread
		this.thread.interrupt();
		
		// Attempt to gracefully close listener before interrupted thread dies
		try {
			this.listener.close();
			this.selector.close();
			Logger.getInstance().info("NetListener", "Closed listener.");
		} catch (IOException ex) {
			Logger.getInstance().error("NetListener", String.format("Error closing listener on port %d!", this.port), ex);
		}
	}

	/**
	 * Listens for incoming connections, runs in independant thread until stop() is called.
	 */
	public void run() {
		while (this.listening) {
			// Blocks until data happens on a registered channel (OP_ACCEPT for us)
			try { this.selector.select(); } catch (IOException ex) {
				Logger.getInstance().error("NetListener", "Failed grabbing updated selector keys, retrying...", ex);
				// Retries with the same selected-key set.
				continue;
			}
			
			// Retrieve all incoming messages
			Set<SelectionKey> readyKeys = this.selector.selectedKeys();
			// Only keys whose ready set is exactly OP_ACCEPT are handled.
			for(SelectionKey key : readyKeys) {
				// Process only valid selector keys waiting for connection acceptance
				if (key.isValid() && key.readyOps() == SelectionKey.OP_ACCEPT) {
					// Errors are caught per key so that one failed accept does not end the loop.
					try {
						// Accept incoming connection request
						SocketChannel chan = this.listener.accept();
						
						// Construct a NetConnection wrapper with the channel
						NetConnection conn = new NetConnection(chan);
						
						// Pass it to NetManager to validate and forward to a NetWorker
						this.mgr.onAcceptedByListener(conn);
					}
					
					// Listener has been closed (via stop()), we're done
					catch (ClosedChannelException ex) {
						// we're done listening here
					}
					
					// Exceptions are not important enough to crash the accept loop
					catch (Exception ex) {
						Logger.getInstance().error("NetListener", "Failed accepting a connection request.", ex);
					}
				}
			}
			// Selected keys are never removed by the selector itself. Without this clear, handled
			// keys would be seen again after the next select().
			readyKeys.clear();
		}
	}
	
	
	
	// ---------
	// UTILITY
	// ---------
	
	/**
	 * Returns <b>true</b> if this listener is/was caught in the listen loop.
	 * @return
	 */
	public boolean isListening() {
		return this.listening;
	}

	/**
	 * Returns the port on which this listener listens.
	 * @return
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Returns the NetManager instance which handles the events of this listener.
	 * @return
	 */
	public NetManager getMgr() {
		return mgr;
	}
	
}
