package org.obrarix.net;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.sessions.SessionManager;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

/**
 * Manager that holds the connection listener and workers and handles important Net events.
 */
public final class NetManager {

	// ---------
	// ATTRIBUTES
	// ---------
	
	/** Main port listener. */
	private NetListener listener;
	
	/** Blocked IP addresses. */
	private List<String> blacklist;

	/** The worker threads. */
	private NetWorker[] workers;
	
	
	
	// ---------
	// INSTANCING
	// ---------
	
	/**
	 * Creates a listener for the given TCP port and spawns the worker threads.<br /><br />
	 * The listener must be started manually via getListener().start().
	 * @param port
	 * @param numWorkers
	 */
	public NetManager(int port, int numWorkers) {
		
		// Bind listener to the given port with the new NetManager
		this.listener = new NetListener(port, this);
		
		// Create blacklist
		this.blacklist = new ArrayList<String>();
		
		// Create and start NetWorker threads
		this.workers = new NetWorker[numWorkers];
		// numWorkers must be at least 1, or getLowestLoadedWorker() finds no worker.
		for(int index = 0; index < numWorkers; index++) {
			this.workers[index] = new NetWorker(index, this);
			// Workers start at once, while the listener must be started separately.
			this.workers[index].start();
			
			Logger.getInstance().info("NetMgr", String.format("Spawned NetWorker #%d.", index));
		}
	}
	
	/**
	 * Stops the worker threads.<br /><br />
	 * The listener is <b>not</b> stopped.
	 */
	public void stopWorkers() {
		for(int index = 0; index < this.workers.length; index++) {
			this.workers[index].stop();
			// After this call, no more connections may be routed here, because
			// getLowestLoadedWorker() would read null entries.
			this.workers[index] = null;
		}
		
		Logger.getInstance().info("NetMgr", "Stopped all workers.");
	}
	
	
	
	// ---------
	// INTERFACE
	// ---------
	
	/**
	 * Returns the NetWorker with the lowest workload.
	 * @return The worker with the lowest workload.
	 */
	private NetWorker getLowestLoadedWorker() {
		int lowest = 0;
		int bestIndex = -1;
		for(int index = 0; index < this.workers.length; index++) {
			int load = this.workers[index].load();
			
			// Ties go to the lowest index. Example: loads [3, 1, 1] pick index 1. bestIndex == -1
			// makes the first worker the initial pick whatever lowest starts at.
			if (bestIndex == -1 || load < lowest) {
				lowest = load;
				bestIndex = index;
			}
		}
		
		return this.workers[bestIndex];
	}
	
	
	
	// ---------
	// EVENT HANDLERS
	// ---------
	
	/**
	 * Gets called by the listener to notify us of a new connection which has been accepted.
	 * @param conn
	 */
	public void onAcceptedByListener(NetConnection conn) {
		// Real fast check if IP is blocked
		if (this.ipIsBlacklisted(conn.getIpAddress())) {
			Logger.getInstance().warning("NetMgr", String.format("Denying connection request from blacklisted IP %s.", conn.getIpAddress()));
			// The connection never had a worker or handler, so no load is changed and no session
			// starts.
			conn.closeSocket();
			return;
		}
		
		// Ask for the NetWorker with the lowest workload
		NetWorker worker = this.getLowestLoadedWorker();
		
		// Start this worker if it's not running
		if (!worker.alive()) worker.start();
		
		// Enqueue the new connection for assignment to that worker
		worker.enqueueNewConnection(conn);
	}

	/**
	 * Gets called by a worker to notify us about an actively assigned connection.
	 * @param conn
	 */
	public void onAcceptedByWorker(NetConnection conn) {
		// Start a new session for this connection
		SessionManager.getInstance().startSession(conn);
	}
	
	
	
	// ---------
	// IP BLACKLISTING
	// ---------
	
	/**
	 * Immediately returns whether this IP address has been blocked.
	 * @param address
	 * @return Set to <code>true</code> if IP address was marked as blacklisted.
	 */
	public boolean ipIsBlacklisted(String address) {
		synchronized(this.blacklist) {
			// Exact string match against the getHostAddress() form.
			return this.blacklist.contains(address);
		}
	}
	
	/**
	 * Rebuilds the IP address blacklist from the database.
	 */
	public void reloadBlacklist() {
		// The lock is held for the whole rebuild, so ipIsBlacklisted() waits and never sees a
		// partly filled list.
		synchronized(this.blacklist) {
			// Clear all items
			this.blacklist.clear();
			
			// Re-fetch blacklist from database
			DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT ip FROM system_ipblacklist");
			while(result.row()) {
				this.blacklist.add(result.getString("ip"));
			}
			result.release();
			
			Logger.getInstance().info("NetMgr", String.format("Reloaded %d blacklisted IP(s).", this.blacklist.size()));
		}
	}

	/**
	 * Adds an IP address to the blacklist, then updates the database.
	 * If any action is necessary on existing client connections, the caller must do that.
	 * @param ip
	 * @param info
	 */
	public void blacklistIp(String ip, String info) {
		// Already in there
		if (this.ipIsBlacklisted(ip)) return;
		
		// Add to blacklist
		synchronized(this.blacklist) {
			// Added in memory before the database insert, so new connections from this IP are
			// refused from this point on.
			this.blacklist.add(ip);
		}
		
		// Add to database
		ObraRix.getInstance().getDb().execute("INSERT INTO system_ipblacklist(ip,timestamp,info) VALUES ('" + SQLHelper.escape(ip) + "','" + SQLHelper.getDateTimeStr() + "','" + SQLHelper.escape(info) + "')");
		
		Logger.getInstance().info("NetMgr", String.format("Blacklisted IP address %s (\"%s\").", ip, info));
	}
	
	
	
	// ---------
	// UTILITY
	// ---------
	
	/**
	 * Returns the main net listener.
	 * @return
	 */
	public NetListener getListener() {
		return this.listener;
	}
	
	
	
	// ---------
	// SINGLETON
	// ---------
	
	/** The global NetManager instance. */
	private static NetManager instance;
	
	/**
	 * Returns the global NetManager instance.
	 * @return
	 */
	public static NetManager getInstance() {
		// null until createInstance() has run.
		return instance;
	}
	
	/**
	 * Creates the global instance of NetManager.
	 * @param port
	 * @param numWorkers
	 */
	public static void createInstance(int port, int numWorkers) {
		// Each call builds a new manager and starts its workers.
		instance = new NetManager(port, numWorkers);
	}
	
}
