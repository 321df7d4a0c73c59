/*
 * Reads a gender flag and a figure string from the client and stores them only when the figure
 * validator accepts the figure. It then echoes the user's current appearance to the sender and, if
 * the user is in a room, to everyone in that room. A rejected figure is logged, and the reply
 * still goes out carrying the stored figure and gender, which are unchanged.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.core.Logger;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.util.FigureValidator;

public class UpdateLookHandler implements SessionMessageHandler {

    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // Any value other than "F", including an empty string, becomes 'M'.
        char newGender = request.readStr().equals("F") ? 'F' : 'M';
        String newFigure = request.readStr();

        if (FigureValidator.figureIsValid(newFigure)) {
            session.getUser().figure = newFigure;
            session.getUser().gender = newGender;

            session.getUser().saveAppearance();
        } else {
            Logger.getInstance().warning(session, String.format(
                    "User #%d (%s) tried to use a 'mutant figure': '%s'. Figure not updated.",
                    session.getUser().id, session.getUser().username, newFigure));
        }

        // The reply to the sender carries -1 where the room broadcast below carries the room
        // user's virtual id.
        response.init(EServerMessage.UserChange);
        response.appendInt(-1);
        response.appendStr(session.getUser().figure);
        response.appendStr(Character.toString(session.getUser().gender));
        response.appendStr(session.getUser().motto);
        session.send(response);

        if (session.inRoom()) {
            // init clears the buffer, so the same response object is rebuilt from the header
            // rather than appended to.
            response.init(EServerMessage.UserChange);
            response.appendInt(session.getRoomUser().virtualId);
            response.appendStr(session.getUser().figure);
            response.appendStr(Character.toString(session.getUser().gender));
            response.appendStr(session.getUser().motto);

            session.getRoomInstance().broadcast(response);
        }
    }
}
