/*
 * Sends an alert or caution, through the moderation center, to the room the fuse_alert user is
 * currently in.
 */
package calrizo.msgs;

import calrizo.ModerationActionError;
import calrizo.ModerationCenter;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class ModSendRoomAlertHandler implements SessionMessageHandler {

    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // Both the right and presence in a room are required, since the target room comes from the
        // caller's own room instance.
        if (!session.getUser().rights.contains("fuse_alert") || !session.inRoom()) {
            return;
        }

        request.readInt(); // target type
        // Example: a second int of 1 sets caution to true; a value of 3 sets it to false.
        boolean caution = request.readInt() != 3; // 3 is a plain message
        String message = request.readStr();

        try {
            // The room is taken from the moderator's session, never from the request.
            ModerationCenter.getInstance().issueRoomAlert(session.getUser().id, session.getRoomInstance().getInfo().id, message, caution);
        } catch (ModerationActionError err) {
            session.sendNotif(err.generateNotif());
        }
    }
}
