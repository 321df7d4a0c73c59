/*
 * Drops several buddies in one request: reads a count, then that many user ids, and for each
 * current buddy removes the link from the caller's list, from the buddy's live list if online, and
 * from stored relations.
 */
package selviza;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class RemoveBuddyHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request,
		ServerMessage response) {
		// Get the instant messenger
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		
		// Loop through buddies
		int amount = request.readInt();
	
		for (int x = 0; x < amount; x++) {
			int userId = request.readInt();
			MessengerBuddy buddy = messenger.getBuddy(userId);
			// Ids not in the caller's list are skipped without any reply.
			if (buddy == null) {
				continue;
			}
			
			messenger.removeBuddy(buddy.userId);
			
			// Delete from other party
			if (buddy.online()) {
				buddy.messenger.removeBuddy(session.getUser().id);
			}
			
			InstantMessengerService.getInstance().deleteRelation(session.getUser().id, buddy.userId);
		}
	}
}
