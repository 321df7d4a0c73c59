/*
 * Delivers a private message to one buddy, or tells the sender why it could not: the receiver must
 * be in the caller's buddy list and online.
 */
package selviza;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class SendInstantMessageHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request,
		ServerMessage response) {
		// Get the messenger
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		
		// Read data
		int receiverId = request.readInt();
		String text = request.readStr();
		
		// Find user
		int errorCode = 0;
		MessengerBuddy receiver = messenger.getBuddy(receiverId);
		
		if (receiver == null) {
			errorCode = 6;
		}
		else if (!receiver.online()) {
			errorCode = 5;
		}
		
		// Do we want to send an error message?
		if (errorCode != 0) {
			response.init(261);
			response.appendInt(errorCode);
			response.appendInt(receiverId);
			session.send(response);
		}
		else {
			// Let them receive the message
			receiver.messenger.deliverInstantMessage(session.getUser().id, text);
		}
	}
}
