/*
 * Filters a new motto from the client, saves it and tells the sender. It then pushes the full
 * appearance record to the sender's room, if the sender is in one. A motto equal to the stored one
 * ends the call before any save or message.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.util.SecurityUtil;

public class UpdateMottoHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        String motto = SecurityUtil.filterStr(request.readStr());

        // The comparison runs after filtering, so input that filters down to the current motto
        // also causes no save and no messages.
        if (motto.equals(session.getUser().motto)) {
            return;
        }

        session.getUser().motto = motto;
        session.getUser().saveAppearance();

        response.init(EServerMessage.UserMottoUpdate);
        response.appendInt(-1);
        response.appendStr(motto);
        session.send(response);

        if (session.inRoom()) {
            // Room members get a UserChange record with figure, gender and motto, not the
            // UserMottoUpdate message the sender gets.
            response.init(EServerMessage.UserChange);
            response.appendInt(session.getRoomUser().virtualId);
            response.appendStr(session.getUser().figure);
            response.appendStr(Character.toString(session.getUser().gender));
            response.appendStr(session.getUser().motto);

            session.getRoomInstance().broadcast(response);
        }
    }
}
