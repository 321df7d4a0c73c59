package calmevel;

import java.util.List;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class RemoveFavoriteHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		List<Integer> favorites = session.get("favorites");
		// Boxed as Integer so that remove below picks remove(Object) and removes by value. An int
		// would remove by index.
		Integer roomId = request.readInt();
		
		// remove the room from the favorites list (if required)
		if (favorites.contains(roomId)) {
			// remove the room from the in-memory and database list of favorites
			favorites.remove(roomId);
			calmevel.removeFavoriteRoomForUser(session.getUser().id, roomId);
			
			response.init(EServerMessage.FavouriteChanged);
			response.appendInt(roomId); // room id
			response.appendBool(false); // favorite added?
			session.send(response); // refresh favorites view
		}
	}

}
