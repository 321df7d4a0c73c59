package selviza;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class RequestBuddyHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request,
		ServerMessage response) {
		// Get the instant messenger
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		
		// Find the requested user
		String username = request.readStr();
		
		// Unknown username: the request is dropped with no reply.
		MessengerBuddy receiver = InstantMessengerService.getInstance().getBuddyInfoByUsername(username);
		if (receiver == null) {
			return;
		}
		
		// Check if the user is already a buddy of this user
		if (messenger.hasBuddy(receiver.userId)) {
			// Already buddies: nothing is sent back.
			return;
		}
		
		// Is the other user accepting requests?
		if (!receiver.blockRequests) {
			// Create a request
			InstantMessengerService.getInstance().createBuddyRequest(session.getUser().id,
				session.getUser().username, receiver.userId);
		}
		else {
			// Send an error back to the requester
			response.init(260);
			// Only this refusal, for a receiver blocking requests, answers the requester; the
			// other early returns send nothing.
			response.appendInt(39);
			response.appendInt(3);
			session.send(response);
		}
	}
}
