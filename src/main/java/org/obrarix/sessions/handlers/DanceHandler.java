/*
 * Sets the sender's dance id and broadcasts it to the room, paired with the user's virtual id.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class DanceHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		int danceId = request.readInt();

		// Ids outside 0..4 fall back to 0, and within range only 1 is kept without the
		// fuse_use_club_dance right. For example, 3 without that right becomes 0.
		if (danceId < 0 || danceId > 4 || (danceId != 1 && !session.getUser().rights.contains("fuse_use_club_dance")))
			danceId = 0;

		RoomUser user = session.getRoomUser();
		// Outside a room the id has been read, but nothing is stored or sent.
		if (user == null)
			return;

		user.danceId = danceId;

		response.init(EServerMessage.Dance);
		response.appendInt(user.virtualId);
		response.appendInt(user.danceId);
		session.getRoomInstance().broadcast(response);
	}

}
