package org.obrarix.storage;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.obrarix.core.Logger;

/**
 * A pool of at most maxConnections database connections.
 */
public final class DatabaseConnectionManager {
	private final DatabaseEndpoint endpoint;
	private final int maxConnections;
	private final Deque<DatabaseConnection> idle = new ArrayDeque<DatabaseConnection>();
	private int count;

	public DatabaseConnectionManager(DatabaseEndpoint endpoint, String driver, int maxConnections) {
		this.endpoint = endpoint;
		// Zero or a negative value gives a pool of 10.
		this.maxConnections = (maxConnections > 0) ? maxConnections : 10;
		try {
			// A failed driver load is only logged. Connecting then fails later, in getConnection.
			Class.forName(driver);
		} catch (Exception ex) {
			Logger.getInstance().error("DatabaseConnMgr", String.format("Could not load database driver %s.", driver), ex);
		}
	}

	/** Returns true when a connection to the database can be made. */
	public boolean test() {
		// Opens or reuses one connection and hands it straight back.
		DatabaseConnection conn = getConnection();
		if (conn == null) {
			return false;
		}
		releaseConnection(conn);
		return true;
	}

	/**
	 * Returns an idle connection or opens a new one, waiting a while when all are in use.
	 * @return null when no connection can be had
	 */
	public synchronized DatabaseConnection getConnection() {
		// Waits at most about 5 s, in 100 ms steps, and only while nothing is idle and the pool is
		// full.
		long giveUp = System.currentTimeMillis() + 5000;
		while (idle.isEmpty() && count >= maxConnections && System.currentTimeMillis() < giveUp) {
			try {
				wait(100);
			} catch (InterruptedException ex) {
				// An interrupted wait gives null.
				return null;
			}
		}
		while (!idle.isEmpty()) {
			DatabaseConnection conn = idle.pop();
			try {
				// Idle connections are tested with a 2 s timeout. A dead one is closed and no
				// longer counted, which frees a slot below.
				if (conn.getInnerConnection().isValid(2)) {
					return conn;
				}
				conn.getInnerConnection().close();
			} catch (SQLException ex) {
			}
			count--;
		}
		// Still full after the wait, so null.
		if (count >= maxConnections) {
			Logger.getInstance().warning("DatabaseConnMgr", "No database connection available.");
			return null;
		}
		try {
			DatabaseConnection conn = new DatabaseConnection(DriverManager.getConnection(endpoint.url, endpoint.uid, endpoint.pwd));
			count++;
			return conn;
		} catch (SQLException ex) {
			Logger.getInstance().error("DatabaseConnMgr", "Could not connect to the database.", ex);
			return null;
		}
	}

	public synchronized void releaseConnection(DatabaseConnection conn) {
		if (conn != null) {
			// Pushed on top, so the connection released last is reused first. notifyAll wakes
			// callers waiting in getConnection.
			idle.push(conn);
			notifyAll();
		}
	}

	/** Returns the number of open connections. */
	public synchronized int count() {
		return count;
	}
}
