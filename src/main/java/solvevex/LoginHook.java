/*
 * On each login, loads the user's BadgeInventory and stores it in the session under "badges".
 */
package solvevex;

import org.obrarix.events.EventListener;
import org.obrarix.sessions.Session;

public class LoginHook implements EventListener {
	@Override
	public boolean handle(Object subject, Object args) {
		Session session = (Session) subject;
		session.set("badges", new BadgeInventory(session.getUser()));
		return true;
	}
}
