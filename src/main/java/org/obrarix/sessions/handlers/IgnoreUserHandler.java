/*
 * Reads one integer from the request and discards it, then sends the user a fixed notice instead
 * of acting on it.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class IgnoreUserHandler
        implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        request.readInt();
        session.sendNotif("Not implemented in this build of ObraRix.");
    }
}
