/*
 * Batches SQL updates submitted from any thread and runs them on one low-priority background
 * thread about once a second. All of them go through one statement held for the queue's lifetime.
 * open() must succeed before queued work runs, and close() stops the thread, flushes the rest on
 * the caller's thread and returns the connection. A failed statement is logged and dropped while
 * the rest of the batch still runs.
 */
package org.obrarix.storage;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.obrarix.core.Logger;

public final class DatabaseQueryQueue implements Runnable {
    private final SQLDatabase db;
    private DatabaseConnection conn;
    /**
     * A non-null statement is what isOpen() treats as open.
     */
    private Statement st;

    private final List<String> queries;

    private boolean alive;
    private Thread thread;

    public DatabaseQueryQueue(SQLDatabase db) {
        this.db = db;

        this.queries = new ArrayList<>(50);
    }

    public boolean open() {
        if (isOpen()) {
            return false;
        }

        // This connection stays borrowed until close() releases it.
        DatabaseConnection conn = db.getConnMgr().getConnection();
        if (conn == null) {
            Logger.getInstance().warning(
                    "DatabaseQueryQueue", "Could not open because no database connection was available.");
            return false;
        }

        try {
            this.st = conn.getInnerConnection().createStatement();
            this.conn = conn;
        } catch (SQLException ex) {
            // On failure the connection is returned at once and st stays null, so the queue still
            // counts as not open.
            db.getConnMgr().releaseConnection(conn);
            Logger.getInstance().error("DatabaseQueryQueue", "Error creating statement!", ex);

            return false;
        }

        this.thread = new Thread(this, "DatabaseQueryQueue");
        this.thread.setPriority(Thread.MIN_PRIORITY);

        this.alive = true;
        this.thread.start();

        return true;
    }

    public void close() {
        if (!isOpen()) {
            return;
        }

        // Clearing alive ends the loop at its next check, and the interrupt wakes it from sleep so
        // it returns at once.
        this.alive = false;
        this.thread.interrupt();

        // The final flush runs on the caller's thread, so queries queued before close() are still
        // executed.
        process();

        try {
            st.close();
        } catch (SQLException ex) {
            Logger.getInstance().error("DatabaseQueryQueue", "Error closing statement.", ex);
        }
        db.getConnMgr().releaseConnection(conn);
    }

    public void enqueue(String sql) {
        synchronized (queries) {
            queries.add(sql);
        }
    }

    private void process() {
        // The size is read outside the lock as a quick skip; a query added just after is picked up
        // on the next pass.
        if (queries.size() == 0) {
            return;
        }

        // Holding the lock while executing keeps the list from changing during iteration, and
        // enqueue callers wait until the batch finishes.
        synchronized (queries) {
            for (String query : queries) {
                try {
                    st.executeUpdate(query);
                    System.out.println(query);
                } catch (SQLException ex) {
                    Logger.getInstance().error(
                            "DatabaseQueryQueue", String.format(
                            "Error executing \"%s\", error message: %s.",
                            query, ex.getMessage()), null);
                }
            }

            // The list is cleared even after failures, so a failed query is never retried.
            queries.clear();
        }
    }

    @Override
    public void run() {
        while (alive) {
            process();

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public boolean isOpen() {
        return (st != null ? true : false);
    }
    
    public SQLDatabase getDb() {
        return db;
    }
}
