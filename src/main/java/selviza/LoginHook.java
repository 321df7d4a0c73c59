/*
 * At login, creates the session's messenger, stores it on the session as "messenger" and registers
 * it. It then tells each online buddy's messenger that this user is now online, and always returns
 * true.
 */
package selviza;

import org.obrarix.events.EventListener;
import org.obrarix.sessions.Session;

public class LoginHook implements EventListener {
	@Override
	public boolean handle(Object subject, Object args) {
		Session session = (Session)subject;
		InstantMessenger messenger = new InstantMessenger(session);
		session.set("messenger", messenger);
		InstantMessengerService.getInstance().register(messenger);
		
		// Tell the buddies who are online
		for (MessengerBuddy buddy : messenger.getBuddies()) {
			if (buddy.online()) {
				buddy.messenger.setBuddyMessenger(session.getUser().id, messenger);
			}
		}
		return true;
	}
}
