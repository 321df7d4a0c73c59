/*
 * Keeps the messengers of online users in a concurrent map keyed by user id, and runs the SQL for
 * friendships and friend requests. queryBuddies links each loaded buddy to its registered
 * messenger, so a buddy counts as online only while registered here. cleanup drops entries whose
 * sessions SessionManager no longer returns. createBuddyRequest stores a request and also pushes
 * it to the receiver's messenger when that receiver is registered. One shared instance is reached
 * through getInstance().
 */
package selviza;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.ObraRix;
import org.obrarix.sessions.SessionManager;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

/**
 * Friendships and requests in the database, and the messengers of the users who are online.
 */
public final class InstantMessengerService {
	/** Messengers of the online users, by user id. */
	private final Map<Integer, InstantMessenger> registry = new ConcurrentHashMap<Integer, InstantMessenger>();
	
	public void register(InstantMessenger messenger) {
		// A second messenger for the same user id replaces the first one.
		registry.put(messenger.getSession().getUser().id, messenger);
	}
	
	public void unregister(InstantMessenger messenger) {
		// The two-argument remove deletes the entry only if it still maps to this messenger, so an
		// old messenger cannot remove a newer one for the same user.
		registry.remove(messenger.getSession().getUser().id, messenger);
	}
	
	public void clearRegistry() {
		registry.clear();
	}
	
	/** Drops the messengers of sessions that have ended. */
	public void cleanup() {
		// removeIf on the values view removes the matching entries from the map itself.
		registry.values().removeIf(m -> SessionManager.getInstance().getSession(m.getSession().id) == null);
	}
	
	public int registrySize() {
		return registry.size();
	}
	
	public Map<Integer, MessengerBuddy> getBuddies(int userId) {
		// A concurrent map is used because the InstantMessenger keeps this map and changes it
		// after login.
		Map<Integer, MessengerBuddy> buddies = new ConcurrentHashMap<Integer, MessengerBuddy>();
		// createRelation writes one row per direction, so filtering on f.user_id alone finds every
		// friend of the user.
		for (MessengerBuddy buddy : queryBuddies("SELECT u.* FROM messenger_friendships f JOIN users u ON u.id=f.friend_id WHERE f.user_id=" + userId)) {
			buddies.put(buddy.userId, buddy);
		}
		return buddies;
	}
	
	/** Returns the requests the user received: requester id to requester name. */
	public Map<Integer, String> getBuddyRequests(int userId) {
		Map<Integer, String> requests = new ConcurrentHashMap<Integer, String>();
		DatabaseResult result = ObraRix.getInstance().getDb().query(
			"SELECT u.id,u.username FROM messenger_requests r JOIN users u ON u.id=r.requester_id WHERE r.user_id=" + userId);
		while (result.row()) {
			requests.put(result.getInt("id"), result.getString("username"));
		}
		result.release();
		return requests;
	}
	
	public MessengerBuddy getBuddyInfoByUsername(String username) {
		List<MessengerBuddy> buddies = queryBuddies("SELECT * FROM users WHERE username='" + SQLHelper.escape(username) + "'");
		// Only the first matching row is used; no match gives null.
		return buddies.isEmpty() ? null : buddies.get(0);
	}
	
	public List<MessengerBuddy> getUserSearchResults(String criteria) {
		// This is a prefix match: criteria "ab" finds usernames starting with "ab", with at most
		// 50 results.
		return queryBuddies("SELECT * FROM users WHERE username LIKE '" + SQLHelper.escape(criteria) + "%' LIMIT 50");
	}
	
	private List<MessengerBuddy> queryBuddies(String sql) {
		List<MessengerBuddy> buddies = new ArrayList<MessengerBuddy>();
		DatabaseResult result = ObraRix.getInstance().getDb().query(sql);
		while (result.row()) {
			MessengerBuddy buddy = new MessengerBuddy();
			buddy.userId = result.getInt("id");
			buddy.username = result.getString("username");
			buddy.motto = result.getString("motto");
			buddy.figure = result.getString("figure");
			buddy.lastOnline = result.getString("lastonline");
			buddy.blockRequests = result.getBoolean("block_requests");
			// The messenger is null when the user is not registered as online.
			buddy.messenger = registry.get(buddy.userId);
			buddies.add(buddy);
		}
		result.release();
		return buddies;
	}
	
	public void createBuddyRequest(int userId, String username, int receiverId) {
		// With INSERT IGNORE, a repeated request adds no row, yet a registered receiver is still
		// sent the request again below.
		ObraRix.getInstance().getDb().execute("INSERT IGNORE INTO messenger_requests(user_id,requester_id) VALUES (" + receiverId + "," + userId + ")");
		
		InstantMessenger receiver = registry.get(receiverId);
		if (receiver != null) {
			receiver.addRequest(userId, username);
		}
	}
	
	public void deleteBuddyRequest(int userId, int requesterId) {
		ObraRix.getInstance().getDb().execute("DELETE FROM messenger_requests WHERE user_id=" + userId + " AND requester_id=" + requesterId);
	}
	
	public void createRelation(int userId, int buddyId) {
		// Inserts both direction rows in one statement, so each user's friend list sees the other.
		ObraRix.getInstance().getDb().execute("INSERT INTO messenger_friendships(user_id,friend_id) VALUES (" + userId + "," + buddyId + "),(" + buddyId + "," + userId + ")");
	}
	
	public void deleteRelation(int userId, int buddyId) {
		// Removes the rows for both directions of the friendship.
		ObraRix.getInstance().getDb().execute("DELETE FROM messenger_friendships WHERE (user_id=" + userId + " AND friend_id=" + buddyId + ") OR (user_id=" + buddyId + " AND friend_id=" + userId + ")");
	}
	
	/**
	 * The single shared instance is created when the class is initialized.
	 */
	private static final InstantMessengerService instance = new InstantMessengerService();
	public static final InstantMessengerService getInstance() {
		return instance;
	}
}
