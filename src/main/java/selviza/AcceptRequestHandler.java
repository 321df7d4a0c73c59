/*
 * Accepts the friend requests whose requester ids the client lists. Each id that is still pending
 * is taken out of the session's messenger and the database, and createRelation is called for both
 * users. Both friend lists gain the new buddy; the other side gains it only while that user is
 * online.
 */
package selviza;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class AcceptRequestHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request,
		ServerMessage response) {
		// Get the instant messenger
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		
		// Loop through requests
		int amount = request.readInt();
		
		for (int x = 0; x < amount; x++) {
			String username = messenger.removeRequest(request.readInt());
			if (username == null) {
				continue;
			}
			
			MessengerBuddy buddy = InstantMessengerService.getInstance().getBuddyInfoByUsername(username);
			// A request is already removed before this check, so a requester whose lookup fails,
			// or who is already a buddy, is dropped with no relation created.
			if (buddy == null || messenger.hasBuddy(buddy.userId)) {
				continue;
			}
			
			InstantMessengerService.getInstance().createRelation(session.getUser().id, buddy.userId);
			messenger.addBuddy(buddy);
			
			// Add to other party
			if (buddy.online()) {
				buddy.messenger.addBuddy(InstantMessengerService.getInstance().getBuddyInfoByUsername(session.getUser().username));
			}
		}
	}
}
