package calmevel;

import java.util.List;

import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

/**
 * Lets a client add a guest room to its favorites, keeping the session list and the database in
 * step.
 */
public class AddFavoriteHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		List<Integer> favorites = session.get("favorites");
		Integer roomId = request.readInt();
		Room room = RoomManager.getInstance().getRoomInfo(roomId);
		
		// make sure we can add the room as favorite for the client
		if (room == null || !room.isGuestRoom() || favorites.contains(roomId) || favorites.size() >= 30) {
			session.sendGenericError(-9001);
			return;
		}
		
		// add the room to the in-memory and database list of favorites
		favorites.add(roomId);
		// The session list is updated first, so later handlers see the change straight away.
		calmevel.addFavoriteRoomForUser(session.getUser().id, roomId);
		
		response.init(EServerMessage.FavouriteChanged);
		response.appendInt(roomId); // room id
		response.appendBool(true); // favorite added?
		session.send(response); // refresh favorites view
	}
	
}
