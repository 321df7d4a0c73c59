/*
 * Forwards a fuse_mod user's room action to the moderation center: lock the room, flag its name
 * and description, and/or kick its users, each chosen by its own flag.
 */
package calrizo.msgs;

import calrizo.ModerationActionError;
import calrizo.ModerationCenter;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class ModPerformRoomActionHandler implements SessionMessageHandler {

    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        if (!session.getUser().rights.contains("fuse_mod")) {
            return;
        }

        int roomId = request.readInt();
        boolean lock = request.readBool(); // doorbell
        boolean inappropriate = request.readBool(); // name and description
        // The three flags follow the room id in this fixed order, and all three go through in one
        // call.
        boolean kickUsers = request.readBool();

        try {
            ModerationCenter.getInstance().performRoomAction(session.getUser().id, roomId, lock, inappropriate, kickUsers);
        } catch (ModerationActionError err) {
            // An error comes back as a notification; otherwise no reply is sent here.
            session.sendNotif(err.generateNotif());
        }
    }
}
