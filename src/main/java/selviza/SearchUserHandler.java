/*
 * Answers a messenger user search: the trimmed query goes to InstantMessengerService, the results
 * are split into the caller's buddies and everyone else, and both groups go into one message 435
 * reply. Each group is written as a count followed by that many records, buddies first. Blank
 * queries and sessions without a messenger get no reply.
 */
package selviza;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class SearchUserHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request,
		ServerMessage response) {
		// Get instant messenger class
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		
		// Get user search results
		String criteria = request.readStr().trim();
		if (criteria.length() == 0) {
			return;
		}
		
		// Within each group, users keep the order of the search results.
		List<MessengerBuddy> buddies = new ArrayList<MessengerBuddy>();
		List<MessengerBuddy> nonBuddies = new ArrayList<MessengerBuddy>();
		
		for (MessengerBuddy user : InstantMessengerService.getInstance().getUserSearchResults(criteria)) {
			if (messenger.hasBuddy(user.userId)) {
				buddies.add(user);
			}
			else {
				nonBuddies.add(user);
			}
		}
		
		// Send result
		response.init(435);
		response.appendInt(buddies.size());
		
		for (MessengerBuddy user : buddies) {
			serializeSearchResultUser(user, response);
		}
		
		response.appendInt(nonBuddies.size());
		
		for (MessengerBuddy user : nonBuddies) {
			serializeSearchResultUser(user, response);
		}
		
		session.send(response);
	}
	
	/**
	 * Each record has a fixed field order; the empty strings and the false flag are written as the
	 * same constants for every user.
	 */
	private void serializeSearchResultUser(MessengerBuddy user, ServerMessage msg) {
		msg.appendInt(user.userId);
		msg.appendStr(user.username);
		msg.appendStr(user.motto);
		msg.appendBool(user.online());
		msg.appendBool(user.inRoom());
		msg.appendStr("");
		msg.appendBool(false);
		msg.appendStr(user.figure);
		msg.appendStr(user.lastOnline);
		msg.appendStr("");
	}
}
