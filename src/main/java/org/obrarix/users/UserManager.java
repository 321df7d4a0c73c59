package org.obrarix.users;

import org.obrarix.ObraRix;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionManager;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

/**
 * Controls interactions with <code>User</code> objects from a
 * central location.
 */
public final class UserManager {
    /**
     * Obtain a user of a specific unique identifier from the database.
     * @param id the unique identifier of the user
     * @param scanSessions scan sessions for the user and return it if there
     * @return a User object instance if found, otherwise null
     */
    public User getUserById(int id, boolean scanSessions) {
        // When scanning, an online user's live session object is returned, so edits to it affect
        // that session; otherwise a detached copy is parsed from the database.
        if(scanSessions) {
            Session sess = SessionManager.getInstance().getSessionByUserId(id);
            if(sess != null) {
                return sess.getUser();
            }
        }
        DatabaseResult result = ObraRix.getInstance().getDb().query(
                new StringBuilder("SELECT * FROM users WHERE id=").append(id)
                        .toString());
        // Only the first row is used, and the result is released whether or not a row was found.
        User user = result.row() ? User.parse(result) : null;
        result.release();
        return user;
    }

    /**
     * Obtain a user of a specific username from the database.
     * @param username the username of the user
     * @param scanSessions scan sessions for the user and return it if there
     * @return a User object instance if found, otherwise null
     */
    public User getUserByUsername(String username, boolean scanSessions) {
        if(scanSessions) {
            Session sess = SessionManager.getInstance().getSessionByUsername(username);
            if(sess != null) {
                return sess.getUser();
            }
        }
        // The username is escaped because it is placed inside a quoted SQL string.
        DatabaseResult result = ObraRix.getInstance().getDb().query(
                new StringBuilder("SELECT * FROM users WHERE username='")
                        .append(SQLHelper.escape(username))
                        .append("'").toString());
        User user = result.row() ? User.parse(result) : null;
        result.release();
        return user;
    }

    /**
     * Obtain a user of a specific auth ticket from the database.
     * @param ticket the auth ticket of the user
     * @return a User object instance if found, otherwise null
     */
    public User getUserByAuthTicket(String ticket) {
        // Sessions are never checked here, so this always returns a fresh object read from the
        // database.
        DatabaseResult result = ObraRix.getInstance().getDb().query(
                new StringBuilder("SELECT * FROM users WHERE auth_ticket='")
                        .append(SQLHelper.escape(ticket))
                        .append("'").toString());
        User user = result.row() ? User.parse(result) : null;
        result.release();
        return user;
    }

    /**
     * Get the unique identifier of a specific username. Will return
     * 0 if the username was not found.
     * @param username the username to obtain unique identifier for
     * @return unique identifier or 0 if not found.
     */
    public int getUserId(String username) {
        DatabaseResult result = ObraRix.getInstance().getDb().query(new StringBuilder("SELECT id FROM users ")
                .append("WHERE username = '").append(SQLHelper.escape(username)).append("'")
                .toString());
        // 0 doubles as "not found", so callers must not treat 0 as a real id.
        int userId = result.row() ? result.getInt("id") : 0;
        result.release();
        return userId;
    }

    /**
     * Logs a credit transaction.
     * @param userId the unique identifier of this user
     * @param amount the transaction amount
     * @param logMessage the log-message of the transaction
     */
    public void logCreditTransaction(int userId, int amount, String logMessage) {
        // The timestamp is taken from the server clock at insert time; amount is stored exactly as
        // given, sign included.
        ObraRix.getInstance().getDb().execute(new StringBuilder("INSERT INTO user_transactions")
                .append("(user_id,timestamp,description,amount) ")
                .append("VALUES (")
                .append(userId).append(",").append("'").append(SQLHelper.getDateTimeStr()).append("',")
                .append("'").append(SQLHelper.escape(logMessage)).append("',").append(amount)
                .append(")")
                .toString());
    }

    /**
     * User-manager singleton instance.
     */
    private static final UserManager instance = new UserManager();

    /**
     * Obtain the user manager singleton instance.
     * @return user manager singleton instance
     */
    public static final UserManager getInstance() { return instance; }
}
