/*
 * Declines friend requests received by the session's messenger, either all of them or the listed
 * requester ids, dropping each one from memory and from the database through removeRequest.
 */
package selviza;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class DeclineRequestHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request,
		ServerMessage response) {
		// Get the instant messenger
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		
		// Decline all requests, or the given ones
		boolean all = request.readBool();
		// The count is read before the flag is tested, so it is consumed from the message in both
		// cases; when all are declined it is not used.
		int amount = request.readInt();
		
		if (all) {
			for (int userId : messenger.getRequests().keySet()) {
				messenger.removeRequest(userId);
			}
		}
		else {
			for (int x = 0; x < amount; x++) {
				messenger.removeRequest(request.readInt());
			}
		}
	}
}
