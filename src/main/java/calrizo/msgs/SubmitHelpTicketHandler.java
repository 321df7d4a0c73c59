/*
 * Files a help ticket for the caller with their message, category and reported user id, then
 * replies with packet 321 saying whether the submission went through.
 */
package calrizo.msgs;

import calrizo.ModerationCenter;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class SubmitHelpTicketHandler implements SessionMessageHandler {

    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // Fields are read in this order: message, one skipped int, category, reported user id.
        String message = request.readStr();
        request.readInt(); // unknown
        int category = request.readInt();
        int reportedId = request.readInt();

        boolean pending = !ModerationCenter.getInstance().submitHelpTicket(session, message, category, reportedId);

        response.init(321);
        // Sends 1 when the moderation center refused the ticket and 0 when it was accepted; a
        // reply is always sent.
        response.appendInt(pending ? 1 : 0);
        session.send(response);
    }
}
