/*
 * Creates a guest room owned by the sender from a client-chosen name and model. It replies with
 * the new room id and name, or sends a notice when the model is unknown or creation fails.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.RoomManager;
import org.obrarix.rooms.RoomModel;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.util.SecurityUtil;

public class CreateRoomHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		// The filtered name is the one stored and echoed in the reply, while the raw model name is
		// only used to look up the model.
		String name = SecurityUtil.filterStr(request.readStr());
		String modelName = request.readStr();

		RoomModel model = RoomManager.getInstance().getModel(modelName);
		if (model == null) {
			session.sendNotif("Invalid room model.");
			return;
		}

		// club-only models are not restricted here
		if (model.clubOnly) {
		}

		// createGuestRoom signals failure with -1, and the model name passed comes from the
		// looked-up model rather than the request string.
		int roomId = RoomManager.getInstance().createGuestRoom(session.getUser().id, name, model.name);

		if (roomId == -1) {
			session.sendNotif("The server could not create your new guestroom. Please try again later.");
		} else {
			response.init(EServerMessage.FlatCreated);
			response.appendInt(roomId);
			response.appendStr(name);
			session.send(response);
		}
	}

}
