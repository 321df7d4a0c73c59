package org.obrarix.storage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;

/**
 * The rows of a query, read one by one with row() and the getters, on a connection that release() hands back.
 */
public final class DatabaseResult {
	/** The result of a failed query: it has no rows. */
	public static final DatabaseResult INVALID_RESULT = new DatabaseResult(null, null);

	/**
	 * Null for INVALID_RESULT; release() then hands nothing back.
	 */
	private final DatabaseConnection conn;
	private ResultSet rs;

	public DatabaseResult(DatabaseConnection conn, ResultSet rs) {
		this.conn = conn;
		this.rs = rs;
	}

	/** Moves to the next row; false when there is none. */
	public boolean row() {
		try {
			// A result with no rows, or one whose query failed, gives false.
			return rs != null && rs.next();
		} catch (SQLException ex) {
			Logger.getInstance().error("DatabaseResult", "Error reading a row.", ex);
			return false;
		}
	}

	/** Runs another query on this result's connection, closing the current rows. */
	public void query(String sql) {
		// Does nothing on INVALID_RESULT.
		if (conn == null) {
			return;
		}
		// The previous rows and their statement are closed first. If the new query fails, rs stays
		// null and row() gives false.
		close();
		Statement st = null;
		try {
			st = conn.getInnerConnection().createStatement();
			this.rs = st.executeQuery(sql);
		} catch (SQLException ex) {
			Logger.getInstance().error("DatabaseResult", String.format("Error executing \"%s\".", sql), ex);
			try {
				if (st != null) st.close();
			} catch (SQLException closeEx) {
			}
		}
	}

	/**
	 * Call the getters only after row() returned true; with rs null they throw
	 * NullPointerException. A SQLException is logged and gives 0, null or false.
	 */
	public int getInt(String column) {
		try {
			return rs.getInt(column);
		} catch (SQLException ex) {
			return error(column, ex, 0);
		}
	}

	public String getString(String column) {
		try {
			return rs.getString(column);
		} catch (SQLException ex) {
			return error(column, ex, null);
		}
	}

	public boolean getBoolean(String column) {
		try {
			return rs.getBoolean(column);
		} catch (SQLException ex) {
			return error(column, ex, false);
		}
	}

	public byte getByte(String column) {
		try {
			return rs.getByte(column);
		} catch (SQLException ex) {
			return error(column, ex, (byte) 0);
		}
	}

	public float getFloat(String column) {
		try {
			return rs.getFloat(column);
		} catch (SQLException ex) {
			return error(column, ex, 0f);
		}
	}

	/** Returns a DATETIME column as epoch milliseconds, 0 when NULL. */
	public long getTime(String column) {
		try {
			Timestamp time = rs.getTimestamp(column);
			return (time != null) ? time.getTime() : 0;
		} catch (SQLException ex) {
			return error(column, ex, 0L);
		}
	}

	/** Closes the rows and hands the connection back. */
	public void release() {
		// A result that holds a connection must be released, or its pool slot stays taken.
		if (conn != null) {
			close();
			ObraRix.getInstance().getDb().getConnMgr().releaseConnection(conn);
		}
	}

	private void close() {
		try {
			if (rs != null) {
				// The statement is fetched before rs is closed, because it is needed after.
				Statement st = rs.getStatement();
				rs.close();
				if (st != null) {
					st.close();
				}
			}
		} catch (SQLException ex) {
		}
		// Nulled even when closing failed.
		rs = null;
	}

	private <T> T error(String column, SQLException ex, T value) {
		Logger.getInstance().error("DatabaseResult", String.format("Error reading column \"%s\".", column), ex);
		return value;
	}
}
