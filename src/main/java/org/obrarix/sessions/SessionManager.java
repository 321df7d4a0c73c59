package org.obrarix.sessions;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.access.AccessControl;
import org.obrarix.core.Logger;
import org.obrarix.net.NetConnection;
import org.obrarix.users.User;

/**
 * Manages the creation and destruction of sessions.
 */
public final class SessionManager {
	/**
	 * Pre-incremented, so ids start at 1 and are not reused while the process runs.
	 */
	private long sessionCounter = 0;
	
	/** Total sessions currently in progress. This includes both authenticated and not yet authenticated sessions. */
	private final Map<Long, Session> sessions;
	/** Sessions indexed by the user ID they are authenticated as. */
	private final Map<Integer, Session> sessionsByUserId;
	/** Sessions indexed by their username. */
	private final Map<String, Session> sessionsByUsername;
	
	private SessionManager() {
		// sessions holds every session. The two indexes hold only authenticated ones, and username
		// keys are lower-cased.
		this.sessions = new ConcurrentHashMap<Long, Session>();
		this.sessionsByUserId = new ConcurrentHashMap<Integer, Session>();
		this.sessionsByUsername = new ConcurrentHashMap<String, Session>();
	}
	
	/**
	 * Ends all sessions and clears all indexes.
	 */
	public void shutdown() {
		if (!sessions.isEmpty()) {
			Logger.getInstance().info("SessionMgr", "Ending all sessions...");
			
			// Calls onEnd directly rather than through endSession. removeAuthedSession edits the
			// indexes during this loop, which ConcurrentHashMap allows. The maps are cleared
			// afterwards.
			for (Session session : this.sessions.values()) {
				session.onEnd();
			}
			
			sessions.clear();
			sessionsByUserId.clear();
			sessionsByUsername.clear();
			
			Logger.getInstance().info("SessionMgr", "All sessions ended.");
		}
	}
	
	/**
	 * Starts a new pre-auth session on the given socket connection.
	 * @param conn
	 */
	public void startSession(NetConnection conn) {
		Session session = new Session(++this.sessionCounter, conn);
		conn.setHandler(session);
		sessions.put(session.id, session);
		Logger.getInstance().info("SessionMgr", String.format("Session #%d joined from %s.", session.id, session.getConnection().getIpAddress()));
	}
	
	/**
	 * Ends a session, if it exists, and logs the reason.
	 * @param sessionId
	 * @param reason
	 */
	public void endSession(long sessionId, String reason) {
		// Removing before onEnd makes a second endSession for the same id, triggered while onEnd
		// runs, a no-op.
		Session session = sessions.remove(sessionId);
		if (session != null) {
			session.onEnd();
			Logger.getInstance().info("SessionMgr",
					String.format("Session #%d ended. (reason: %s)", sessionId, reason));
		}
	}
	
	/**
	 * Adds an authenticated session to this manager for user index. 
	 * If the new session's User ID is already logged in somewhere else,
	 * the old session is kicked with "concurrent user login" as the kick reason.
	 * @param newSession
	 */
	public void addAuthedSession(Session newSession) {
		User user = newSession.getUser();
		
		Session concurrent = this.sessionsByUserId.get(user.id);
		// The old session is ended before the new one is indexed. Its removeAuthedSession drops
		// the user id entry, so putting first would delete the new session's entry.
		if (concurrent != null) {
			this.endSession(concurrent.id, "concurrent user login");
		}
		this.sessionsByUserId.put(user.id, newSession);
		// getSessionByUsername lower-cases in the same way, so lookups ignore case.
		this.sessionsByUsername.put(user.username.toLowerCase(), newSession);
		int accessLogId = AccessControl.getInstance().logUserLogin(user.id,
				newSession.getConnection().getIpAddress());
		newSession.setAccessLogId(accessLogId);
		Logger.getInstance().info("SessionMgr",
				String.format("User #%d (%s, role: %s) logged in on session #%d.",
						user.id, user.username, user.role.name, newSession.id));
	}
	
	/**
	 * Removes an authenticated session from this manager's index, but DOES NOT completely end the session
	 * @param session
	 */
	public void removeAuthedSession(Session session) {
		User user = session.getUser();
		// The username entry is removed only if the user id entry existed. The logout is logged to
		// access control in every case.
		if (this.sessionsByUserId.remove(user.id) != null) {
			this.sessionsByUsername.remove(user.username.toLowerCase());
		}
		AccessControl.getInstance().logUserLogout(session.getAccessLogId());
		Logger.getInstance().info("SessionMgr", String.format("User #%d (%s) logged out.", user.id, user.username));
	}
	
	/**
	 * Getter for a session, indexed by it's session ID.
	 * @param sessionId
	 * @return
	 */
	public Session getSession(long sessionId) {
		return this.sessions.get(sessionId);
	}
	
	/**
	 * Getter for a session, indexed by the user ID that it is authenticated as.
	 * @param userId
	 * @return
	 */
	public Session getSessionByUserId(int userId) {
		return this.sessionsByUserId.get(userId);
	}
	
	/**
	 * Getter for a session, indexed by the username it is authenticated as.
	 * @param username
	 * @return
	 */
	public Session getSessionByUsername(String username) {
		// A null username throws.
		return this.sessionsByUsername.get(username.toLowerCase());
	}
	
	/**
	 * Sends a message to all authenticated sessions
	 * @param text
	 */
	public void sendNotifToAll(String text) {
		sendNotifToAll(text, null);
	}
	
	/**
	 * Sends a message to all authenticated sessions with a client-link URL.
	 * @param text
	 * @param clientUrl
	 */
	public void sendNotifToAll(String text, String clientUrl) {
		for (Session session : this.sessionsByUserId.values()) {
			session.sendNotif(text, clientUrl);
		}
	}
	
	/**
	 * Getter for the amount of active sessions, both pre- and post-authentication.
	 * @return
	 */
	public int sessions() {
		return this.sessions.size();
	}
	
	/**
	 * Getter for the authenticated sessions.
	 * @return
	 */
	public Collection<Session> getAuthedSessions() {
		// A live view of the map, not a snapshot.
		return this.sessionsByUserId.values();
	}
	
	/**
	 * Getter for the amount of authenticated sessions.
	 * @return
	 */
	public int authedSessions() {
		return this.sessionsByUserId.size();
	}
	
	private static final SessionManager instance = new SessionManager();
	public static final SessionManager getInstance() {
		return instance;
	}
}
