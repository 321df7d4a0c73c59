package selviza;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.messages.ServerMessage;

/**
 * The messenger of a logged-in session: its friends, the requests it received and the friend list
 * changes the client has not fetched yet.
 */
public class InstantMessenger {
	private final Session session;
	private final Map<Integer, MessengerBuddy> buddies;
	/** Requester user id to requester name. */
	private final Map<Integer, String> requests;
	/** Friend list changes by user id: -1 removed, 0 changed, 1 added. */
	private final Map<Integer, Integer> updates = new LinkedHashMap<Integer, Integer>();
	
	public InstantMessenger(Session session) {
		this.session = session;
		this.buddies = InstantMessengerService.getInstance().getBuddies(session.getUser().id);
		this.requests = InstantMessengerService.getInstance().getBuddyRequests(session.getUser().id);
	}
	
	public Session getSession() {
		return session;
	}
	
	public boolean hasBuddy(int userId) {
		return buddies.containsKey(userId);
	}
	
	public MessengerBuddy getBuddy(int userId) {
		return buddies.get(userId);
	}
	
	public Collection<MessengerBuddy> getBuddies() {
		return buddies.values();
	}
	
	public synchronized void addBuddy(MessengerBuddy buddy) {
		buddies.put(buddy.userId, buddy);
		updates.put(buddy.userId, 1);
	}
	
	public synchronized void removeBuddy(int userId) {
		if (buddies.remove(userId) != null) {
			updates.put(userId, -1);
		}
	}
	
	/** Sets the messenger of a friend who came online, or null when he went offline. */
	public synchronized void setBuddyMessenger(int userId, InstantMessenger messenger) {
		MessengerBuddy buddy = buddies.get(userId);
		if (buddy != null) {
			buddy.messenger = messenger;
			updates.putIfAbsent(userId, 0);
		}
	}
	
	/** Returns the friend list changes since the last call, and forgets them. */
	public synchronized Map<Integer, Integer> takeUpdates() {
		Map<Integer, Integer> taken = new LinkedHashMap<Integer, Integer>(updates);
		updates.clear();
		return taken;
	}
	
	public Map<Integer, String> getRequests() {
		return requests;
	}
	
	/** Adds a received request and shows it to the client. */
	public void addRequest(int userId, String username) {
		requests.put(userId, username);
		
		ServerMessage msg = new ServerMessage(132);
		msg.appendInt(userId);
		msg.appendStr(username);
		msg.appendStr(String.valueOf(userId));
		session.send(msg);
	}
	
	/** Removes a received request, also from the database; returns the requester's name, or null when there was none. */
	public String removeRequest(int userId) {
		String username = requests.remove(userId);
		if (username != null) {
			InstantMessengerService.getInstance().deleteBuddyRequest(session.getUser().id, userId);
		}
		return username;
	}
	
	public void deliverInstantMessage(int senderId, String text) {
		ServerMessage msg = new ServerMessage(134);
		msg.appendInt(senderId);
		msg.appendStr(text);
		session.send(msg);
	}
}
