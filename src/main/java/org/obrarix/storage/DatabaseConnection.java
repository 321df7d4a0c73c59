/*
 * Wraps one JDBC Connection, which getInnerConnection() hands back unchanged for direct use.
 */
package org.obrarix.storage;

import java.sql.Connection;

/**
 * A pooled JDBC connection.
 */
public final class DatabaseConnection {
	private final Connection conn;

	public DatabaseConnection(Connection conn) {
		this.conn = conn;
	}

	public Connection getInnerConnection() {
		return this.conn;
	}
}
