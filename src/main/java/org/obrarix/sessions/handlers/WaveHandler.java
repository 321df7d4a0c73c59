/*
 * Broadcasts a wave with the sender's room virtual id to the sender's room; a session with no room
 * user does nothing.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class WaveHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        RoomUser user = session.getRoomUser();
        // Whether to act is decided by the room user being present, not by inRoom().
        if (user != null) {
            response.init(EServerMessage.Wave);
            response.appendInt(user.virtualId);

            session.getRoomInstance().broadcast(response);
        }
    }
}
