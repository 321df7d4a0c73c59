/*
 * Replaces the session's equipped badges with the slot and badge pairs in the request and marks
 * the inventory for saving. It then sends the resulting equipped set to the whole room, or only to
 * the session when it is outside a room.
 */
package solvevex;

import java.util.Map;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class UpdateBadgesHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        BadgeInventory badges = session.get("badges");

        if (badges == null) {
            // TODO: This is really bad, needs correct handling.
            return;
        }

        // Clearing first means any slot not named in the request ends up empty; a request with no
        // pairs unequips everything.
        badges.clearEquipped();

        while (request.remaining() > 0) {
            // The int is narrowed to byte, so a value above 127 wraps, e.g. 200 becomes -56.
            byte slot = (byte) request.readInt();
            String badge = request.readStr();
            // Null names and names missing from getBadges are skipped, so only owned badges get
            // equipped.
            if (badge == null || !badges.getBadges().containsKey(badge))
                continue;
            badges.equip(slot, badge);
        }

        // Force to save the changes to the database
        badges.requireSave();

        // Broadcast changes to room & session
        response.init(EServerMessage.UserBadges);
        response.appendInt(session.getUser().id);
        response.appendInt(badges.getEquipped().size());
        for (Map.Entry<Byte, String> badge : badges.getEquipped().entrySet()) {
            response.appendInt(badge.getKey());
            response.appendStr(badge.getValue());
        }

        if (session.inRoom()) {
            session.getRoomInstance().broadcast(response);
        } else {
            session.send(response);
        }
    }
}
