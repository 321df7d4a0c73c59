/*
 * Lets a user withdraw their own pending help request, and confirms it to the client only when the
 * moderation center reports that a ticket was removed.
 */
package calrizo.msgs;

import calrizo.ModerationCenter;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class DeletePendingCfhHandler implements SessionMessageHandler {

    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // No right is checked because only the caller's own user id is used; when this returns
        // false, nothing is sent.
        if (ModerationCenter.getInstance().deletePendingTicket(session.getUser().id)) {
            response.init(320);
            session.send(response);
        }
    }
}
