/*
 * On login, loads the ids of rooms the user has rated from user_ratedrooms into the user's
 * ratedRooms list and puts that list in the session.
 */
package telrivio;

import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.events.EventListener;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;

public class LoginHook implements EventListener
{
	@Override
	public boolean handle(Object subject, Object args) {
		Session session = (Session) subject;
		List<Integer> rated = session.getUser().ratedRooms;
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT room_id FROM user_ratedrooms WHERE user_id=" + session.getUser().id);
		
		while (result.row()) {
			rated.add(result.getInt("room_id"));
		}
		
		result.release();
		// Session and user share one list object.
		session.set("ratedRooms", rated);
		
		return true;
	}
}
