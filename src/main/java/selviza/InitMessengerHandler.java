/*
 * Sends the initial messenger state in two messages. Message 12 carries the friend limits and
 * every buddy entry; message 314 then carries the pending friend requests.
 */
package selviza;

import java.util.Map;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class InitMessengerHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request,
		ServerMessage response) {
		// Get the instant messenger
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		
		// Send the friend list
		response.init(12);
		response.appendInt(6000); // Friend limits
		response.appendInt(200);
		response.appendInt(6000);
		response.appendInt(900);
		response.appendInt(0); // Categories
		response.appendInt(messenger.getBuddies().size());
		
		for (MessengerBuddy buddy : messenger.getBuddies()) {
			response.appendObject(buddy);
		}
		
		session.send(response);
		
		// Send the pending requests
		Map<Integer, String> requests = messenger.getRequests();
		// The same response object is started again with init for the second message after the
		// first was sent.
		response.init(314);
		response.appendInt(requests.size());
		response.appendInt(requests.size());
		
		for (Map.Entry<Integer, String> entry : requests.entrySet()) {
			response.appendInt(entry.getKey());
			response.appendStr(entry.getValue());
			// Each request gives the requester id, the name, and the id again as text, the same
			// layout addRequest sends for a newly received request.
			response.appendStr(String.valueOf(entry.getKey()));
		}
		
		session.send(response);
	}
}
