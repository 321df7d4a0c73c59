/*
 * Removes room rights from a list of user ids, for the room owner only. For each id whose rights
 * removeRights actually took away, the owner receives FlatControllerRemoved. If that user is in
 * the room, their rights flag and "flatctrl" status are cleared, and they are told they are no
 * longer a controller.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class TakeRightsHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		if (session.getRoomUser() == null || !session.getRoomUser().hasRoomOwner) {
			return;
		}

		int amount = request.readInt();

		for (int x = 0; x < amount; x++) {
			int userId = request.readInt();

			if (session.getRoomInstance().removeRights(userId)) {
				response.init(EServerMessage.FlatControllerRemoved);
				response.appendInt(session.getRoomInstance().getInfo().id);
				response.appendInt(userId);
				session.send(response);

				// The single response object is re-initialised for each message, so each send must
				// come before the next init.
				RoomUser user = session.getRoomInstance().getUserByUserId(userId);

				if (user != null) {
					user.hasRoomRights = false;
					user.removeStatus("flatctrl");

					response.init(EServerMessage.YouAreNotController);
					user.getSession().send(response);
				}
			}
		}
	}

}
