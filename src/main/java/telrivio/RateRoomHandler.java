/*
 * Records a vote on the current room. Each session may vote once per room, and owners cannot vote
 * on their own room. A value of -1 lowers the rating by one and any other value raises it. The new
 * total is saved, and the room id is added to the session list and to user_ratedrooms. Everyone in
 * the room then receives message 345 with the room id and the rating.
 */
package telrivio;

import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class RateRoomHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		RoomInstance room = session.getRoomInstance();
		List<Integer> rated = session.get("ratedRooms");
		
		if (room == null || rated == null) {
			return;
		}
		
		if (rated.contains(room.getInfo().id) || session.getUser().id == room.getInfo().ownerId) {
			return;
		}
		
		int rating = request.readInt();
		
		if (rating == -1) {
			room.getInfo().rating--;
		}
		else {
			room.getInfo().rating++;
		}
		
		room.getInfo().saveRating();
		
		rated.add(room.getInfo().id);
		ObraRix.getInstance().getDb().execute("INSERT INTO user_ratedrooms(user_id,room_id) VALUES (" + session.getUser().id + "," + room.getInfo().id + ")");
		
		response.init(345);
		response.appendInt(room.getInfo().id);
		response.appendInt(room.getInfo().rating);
		
		room.broadcast(response);
	}
}
