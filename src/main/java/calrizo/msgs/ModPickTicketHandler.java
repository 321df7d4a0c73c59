/*
 * Claims a batch of help tickets for a fuse_mod user. Each ticket id is tried separately, and the
 * moderator is notified of each error.
 */
package calrizo.msgs;

import calrizo.ModerationActionError;
import calrizo.ModerationCenter;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class ModPickTicketHandler implements SessionMessageHandler {

    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        if (!session.getUser().rights.contains("fuse_mod")) {
            return;
        }

        int count = request.readInt();

        for (int i = 0; i < count; i++) {
            try {
                // The id is read before pickTicket runs, so a failing ticket does not misalign the
                // reads for the tickets after it.
                ModerationCenter.getInstance().pickTicket(session.getUser(), request.readInt());
            } catch (ModerationActionError err) {
                session.sendNotif(err.generateNotif());
            }
        }
    }
}
