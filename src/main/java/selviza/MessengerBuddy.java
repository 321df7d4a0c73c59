package selviza;

import org.obrarix.sessions.messages.SerializableObject;
import org.obrarix.sessions.messages.ServerMessage;

/**
 * A user as the messenger knows him: a friend, a search result or the receiver of a request.
 */
public class MessengerBuddy implements SerializableObject {
	public int userId;
	public String username;
	public String motto;
	public String figure;
	public String lastOnline;
	public boolean blockRequests;
	/** The messenger of this user while he is online, else null. */
	public InstantMessenger messenger;
	
	public boolean online() {
		return (messenger != null);
	}
	
	public boolean inRoom() {
		return online() && messenger.getSession().inRoom();
	}
	
	/** Appends this buddy as an entry of the friend list. */
	@Override
	public void serialize(ServerMessage msg) {
		msg.appendInt(userId);
		msg.appendStr(username);
		msg.appendBool(true);
		msg.appendBool(online());
		msg.appendBool(inRoom());
		msg.appendStr(figure);
		msg.appendInt(0); // Category
		msg.appendStr(motto);
		msg.appendStr(lastOnline);
		msg.appendStr("");
	}
}
