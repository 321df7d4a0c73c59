/*
 * After a room exit, logs the user id and the room id through zalvivia.logRoomExit; always returns
 * true.
 */
package zalvivia;

import org.obrarix.events.EventListener;
import org.obrarix.sessions.Session;

public class RoomExitHook implements EventListener
{
	@Override
	public boolean handle(Object subject, Object args) {
		Session session = (Session) subject;
		zalvivia.logRoomExit(session.getUser().id, session.getRoomInstance().getInfo().id);
		return true;
	}
}
