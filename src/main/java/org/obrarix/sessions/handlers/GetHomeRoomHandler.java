/*
 * Replies with a single HomeRoom message carrying the logged-in user's homeRoomId, taken straight
 * from the session's user; the request body is not read.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetHomeRoomHandler
        implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        response.init(EServerMessage.HomeRoom);
        response.appendInt(session.getUser().homeRoomId);
        session.send(response);
    }
}
