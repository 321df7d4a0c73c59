/*
 * A user already standing on the room model's door tile is kicked from the room. Otherwise a walk
 * to the door is requested instead. Users who are not in a room are ignored.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.RoomModel;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GoToHotelViewHandler
        implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        if (session.inRoom()) {
            RoomModel model = session.getRoomInstance().getModel();
            if (session.getRoomUser().at(model.doorX, model.doorY))
                session.kickFromRoom();
            else
                session.getRoomUser().requestNewTrip(model.doorX, model.doorY);
        }
    }
}
