/*
 * Replies with the equipped badges of another user in the requester's room, read from that user's
 * own session. The reply holds the user's id, the equipped count, then slot and badge-name pairs.
 */
package solvevex;

import java.util.Map;

import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetUserBadgesHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        int userId = request.readInt();
        // Each failed lookup ends the request silently with no response: the requester is not in a
        // room, the id is not in that room, or there is no badge inventory.
        if (!session.inRoom())
            return;
        RoomUser user = session.getRoomInstance().getUserByUserId(userId);
        if (user == null)
            return;

        BadgeInventory badges = user.getSession().get("badges");
        if (badges == null)
            return;

        response.init(EServerMessage.UserBadges);
        // The id written is taken from the found user rather than echoed from the request.
        response.appendInt(user.getUser().id);
        response.appendInt(badges.getEquipped().size());
        for (Map.Entry<Byte, String> badge : badges.getEquipped().entrySet()) {
            response.appendInt(badge.getKey());
            response.appendStr(badge.getValue());
        }
        session.send(response);
    }
}
