package calmevel;

import java.util.List;

import org.obrarix.events.EventListener;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.messages.ServerMessage;

/**
 * Loads the user's favorites at login and stores them in the session under "favorites".
 */
public class LoginHook implements EventListener {

	@Override
	public boolean handle(Object subject, Object args) {
		Session session = (Session) subject;
		List<Integer> favorites = calmevel.getFavoriteRoomsForUser(session.getUser().id);
		
		// store the favorites list as a variable in the session
		session.set("favorites", favorites);
		
		// send initial favorites list data to the client
		ServerMessage msg = new ServerMessage(EServerMessage.Favourites);
		// Keep in step with the limit of 30 in AddFavoriteHandler.
		msg.appendInt(30); // maximum favorites
		msg.appendInt(favorites.size()); // number of favorites
		for (int roomId : favorites) {
			msg.appendInt(roomId); // favorite room id
		}
		session.send(msg);
		
		return true;
	}

}
