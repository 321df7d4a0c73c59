/*
 * Sends a caution to one user on behalf of a fuse_alert user; it differs from the plain user
 * message only in the true flag passed to issueUserAlert.
 */
package calrizo.msgs;

import calrizo.ModerationActionError;
import calrizo.ModerationCenter;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class ModSendUserCautionHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        if (!session.getUser().rights.contains("fuse_alert")) {
            return;
        }

        // Read order is the target user id, then the message text.
        int userId = request.readInt();
        String message = request.readStr();

        try {
            // true marks this as a caution rather than a plain message.
            ModerationCenter.getInstance().issueUserAlert(session.getUser().id, userId, message, true);
        } catch (ModerationActionError err) {
            session.sendNotif(err.generateNotif());
        }
    }
}
