/*
 * Turns a ban request from a user holding the fuse_kick right into a call on the moderation
 * center, and shows any error to the moderator as a notification.
 */
package calrizo.msgs;

import calrizo.ModerationActionError;
import calrizo.ModerationCenter;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class ModBanUserHandler implements SessionMessageHandler {

    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // Without the right, the request is dropped silently, with no reply and nothing read.
        if (!session.getUser().rights.contains("fuse_kick")) {
            return;
        }

        // Fields must be read in this order: target user id, message text, then ban length in
        // hours.
        int userId = request.readInt();
        String message = request.readStr();
        int hours = request.readInt();

        try {
            // The full moderator User is passed here, not just its id.
            ModerationCenter.getInstance().issueUserBan(session.getUser(), userId, message, hours);
        } catch (ModerationActionError err) {
            session.sendNotif(err.generateNotif());
        }
    }
}
