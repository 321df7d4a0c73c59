/*
 * Forwards an invitation text to chosen buddies: it reads a count and that many user ids, keeps
 * only ids in the caller's buddy list, filters the text with SecurityUtil, then sends one message
 * 135 with the sender id and text to each receiver who is online.
 */
package selviza;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.util.SecurityUtil;

public class SendInstantInviteHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request,
		ServerMessage response) {
		// Get instant messenger class
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		
		// Read data
		int count = request.readInt();
		// Every id must be read before the text, because the string follows them in the request.
		List<MessengerBuddy> receivers = new ArrayList<MessengerBuddy>();
		
		for (int x = 0; x < count; x++) {
			int userId = request.readInt();
			MessengerBuddy buddy = messenger.getBuddy(userId);
			if (buddy != null) {
				receivers.add(buddy);
			}
		}
		
		String message = SecurityUtil.filterStr(request.readStr());
		
		// Compose response
		response.init(135);
		response.appendInt(session.getUser().id);
		response.appendStr(message);
		
		// Send
		for (MessengerBuddy buddy : receivers) {
			// Offline receivers are skipped silently; the same response object goes to each online
			// session.
			if (buddy.online()) {
				buddy.messenger.getSession().send(response);
			}
		}
	}
}
