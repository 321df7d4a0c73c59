/*
 * Builds a connection manager and an update queue from properties and offers helpers that borrow
 * one pooled connection per call. execute only queues the SQL and returns before it runs; the
 * query helpers run at once on the calling thread. SQL errors are logged through onError and
 * become sentinel return values rather than exceptions.
 */
package org.obrarix.storage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.obrarix.core.Logger;
import org.obrarix.core.PropertiesBox;

public final class SQLDatabase {
    private final DatabaseEndpoint endpoint;
    private final DatabaseConnectionManager connMgr;
    private final DatabaseQueryQueue queryQueue;

    public SQLDatabase(PropertiesBox props) {
        this.endpoint = new DatabaseEndpoint(props.get("db.uid"),
                props.get("db.pwd"), props.get("db.url"));
        this.connMgr = new DatabaseConnectionManager(endpoint,
                props.get("db.driver"),
                props.getInt("db.maxconnections", 0));
        // The queue is created but not opened here; queued SQL runs only after its open()
        // succeeds.
        this.queryQueue = new DatabaseQueryQueue(this);
    }

    public boolean test() {
        return connMgr.test();
    }

    public void onError(SQLException ex) {
        Logger.getInstance().error("SQLDatabase", "Incoming error!", ex);
    }

    public void execute(String sql) {
        // Asynchronous: the caller gets no result, and any error is only logged by the queue.
        queryQueue.enqueue(sql);
    }

    public int executeReturnKey(String sql) {
        DatabaseConnection conn = connMgr.getConnection();
        if (conn != null) {
            try (Statement st = conn.getInnerConnection().createStatement()) {
                st.execute(sql, Statement.RETURN_GENERATED_KEYS);

                ResultSet keys = st.getGeneratedKeys();
                // Returns the generated key, 0 when no key was produced, or -1 for no connection
                // or an SQL error; finally releases the connection after the return value is
                // taken.
                if (!keys.next()) {
                    return 0;
                }

                return keys.getInt(1);
            } catch (SQLException ex) {
                onError(ex);
            } finally {
                connMgr.releaseConnection(conn);
            }
        }
        return -1;
    }

    public DatabaseResult query(String sql) {
    	System.out.println(sql);
        DatabaseConnection conn = connMgr.getConnection();
        if (conn != null) {
            try {
                ResultSet rs = conn.getInnerConnection()
                        .createStatement().executeQuery(sql);
                // The connection is not released here; it is handed to the DatabaseResult along
                // with the result set.
                return new DatabaseResult(conn, rs);
            } catch (SQLException ex) {
                onError(ex);

                // The connection is released here only on failure; no connection or an error
                // yields INVALID_RESULT.
                connMgr.releaseConnection(conn);
            }
        }
        return DatabaseResult.INVALID_RESULT;
    }

    public int queryInt(String sql) {
        DatabaseConnection conn = connMgr.getConnection();
        if (conn != null) {
            try (Statement st = conn.getInnerConnection().createStatement()) {
                ResultSet rs = st.executeQuery(sql);

                // 0 is returned for no row, no connection or an error, so it cannot be told apart
                // from a stored 0.
                if (!rs.next()) {
                    return 0;
                }

                return rs.getInt(1);
            } catch (SQLException ex) {
                onError(ex);
            } finally {
                connMgr.releaseConnection(conn);
            }
        }
        return 0;
    }

    public String queryStr(String sql) {
        DatabaseConnection conn = connMgr.getConnection();
        if (conn != null) {
            try (Statement st = conn.getInnerConnection().createStatement()) {
                ResultSet rs = st.executeQuery(sql);

                // null covers no row, no connection, an error and an SQL NULL value alike.
                if (!rs.next()) {
                    return null;
                }

                return rs.getString(1);
            } catch (SQLException ex) {
                onError(ex);
            } finally {
                connMgr.releaseConnection(conn);
            }
        }
        return null;
    }

    public DatabaseEndpoint getEndpoint() {
        return this.endpoint;
    }

    public DatabaseConnectionManager getConnMgr() {
        return this.connMgr;
    }
    
    public DatabaseQueryQueue getQueryQueue() {
        return this.queryQueue;
    }
}
