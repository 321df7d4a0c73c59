/*
 * On logout, detaches the session's messenger from the service and from the session. It then tells
 * each online buddy's messenger that this user went offline, which queues a change (0) for that
 * buddy's next friend list update.
 */
package selviza;

import org.obrarix.events.EventListener;
import org.obrarix.sessions.Session;

public class LogoutHook implements EventListener {
	@Override
	public boolean handle(Object subject, Object args) {
		Session session = (Session)subject;
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return true;
		}
		
		InstantMessengerService.getInstance().unregister(messenger);
		session.unset("messenger");
		
		// Tell the buddies who are online
		for (MessengerBuddy buddy : messenger.getBuddies()) {
			if (buddy.online()) {
				buddy.messenger.setBuddyMessenger(session.getUser().id, null);
			}
		}
		return true;
	}
}
