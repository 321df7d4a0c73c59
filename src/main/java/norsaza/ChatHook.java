/*
 * Queues each chat line for bulk writing, tagged with the speaker's user id and the id of the room
 * the session is in.
 */
package norsaza;

import org.obrarix.events.EventListener;
import org.obrarix.sessions.Session;

public class ChatHook implements EventListener
{
	@Override
	public boolean handle(Object subject, Object args) {
		Session session = (Session) subject;
		ChatlogManager.getInstance().queue(session.getUser().id, session.getRoomInstance().getInfo().id, (String) args);
		return true;
	}
}
