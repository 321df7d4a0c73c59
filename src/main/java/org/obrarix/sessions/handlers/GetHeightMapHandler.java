package org.obrarix.sessions.handlers;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetHeightMapHandler implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        response.init(31);   // Height map
        response.appendStr(session.getRoomInstance().getModel().getHeightMapString());
        session.send(response);

        response.init(470); // Floor map
        response.appendStr(session.getRoomInstance().getModel().getFloorMapString());
        session.send(response);
    }
}
