/*
 * Lists a user's room visits for a fuse_mod user. The target is loaded by id, the moderation
 * center supplies the visit list, and packet 537 carries the username followed by an hour and a
 * minute for each visit.
 */
package calrizo.msgs;

import java.util.List;

import calrizo.ModerationCenter;
import zalvivia.RoomVisit;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.users.User;
import org.obrarix.users.UserManager;

public class ModGetRoomVisitsHandler implements SessionMessageHandler {

    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        if (!session.getUser().rights.contains("fuse_mod")) {
            return;
        }

        User user = UserManager.getInstance().getUserById(request.readInt(), true);

        // No reply is sent for an unknown user.
        if (user == null) {
            return;
        }

        List<RoomVisit> visits = ModerationCenter.getInstance().getRoomVisitsForUser(user.id);

        response.init(537);
        response.appendStr(user.username);
        response.appendInt(visits.size());

        for (RoomVisit visit : visits) {
            // Only the time of day of each visit's entry is sent, as two ints per visit, in list
            // order.
            response.appendInt(visit.entry.getHours());
            response.appendInt(visit.entry.getMinutes());
        }

        session.send(response);
    }
}
