/*
 * Sends the current room's model layout as two messages on the same response buffer, the height
 * map string first and then the floor map string.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetHeightMapHandler implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        response.init(EServerMessage.HeightMap);   // Height map
        response.appendStr(session.getRoomInstance().getModel().getHeightMapString());
        session.send(response);

        // Calling init again starts the second message fresh. Both steps rely on the session
        // having a room instance, and nothing here checks for one.
        response.init(EServerMessage.FloorHeightMap); // Floor map
        response.appendStr(session.getRoomInstance().getModel().getFloorMapString());
        session.send(response);
    }
}
