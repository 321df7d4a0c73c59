/*
 * Sends the friend list changes gathered in the messenger since the last fetch; takeUpdates clears
 * them, so each change is sent once.
 */
package selviza;

import java.util.Map;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class FriendsListUpdateHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request,
		ServerMessage response) {
		// Get the instant messenger
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		
		// Send the changes since the last update
		Map<Integer, Integer> updates = messenger.takeUpdates();
		response.init(13);
		response.appendInt(0); // Categories
		response.appendInt(updates.size());
		
		for (Map.Entry<Integer, Integer> update : updates.entrySet()) {
			response.appendInt(update.getValue());
			// A removed buddy (-1) is sent by id alone, since it is no longer in the buddy map. An
			// added (1) or changed (0) buddy is sent as its full list entry.
			if (update.getValue() == -1) {
				response.appendInt(update.getKey());
			}
			else {
				response.appendObject(messenger.getBuddy(update.getKey()));
			}
		}
		
		session.send(response);
	}
}
