/*
 * Lets a room owner grant room rights to another user present in the room. The rights are recorded
 * on the room instance, the target's status and privileges are refreshed, and the owner gets a
 * FlatControllerAdded confirmation.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GiveRightsHandler
        implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        int userId = request.readInt();

        if (!session.inRoom()) return;
        if (!session.getRoomUser().hasRoomOwner) return;

        RoomUser target = session.getRoomInstance().getUserByUserId(userId);

        if (target != null) {
            if (target.hasRoomOwner) return;  // Can't give rights to self

            // addRights returns whether the grant was made. When it returns false, no status,
            // privilege update or confirmation is sent.
            if (session.getRoomInstance().addRights(target.getUser().id, target.getUser().username)) {
                target.hasRoomRights = true;
                target.addStatus("flatctrl");

                // The privilege update goes to the target's own session, while the confirmation
                // goes to the owner.
                target.getSession().sendRoomPrivileges();

                response.init(EServerMessage.FlatControllerAdded);
                response.appendInt(session.getRoomInstance().getInfo().id);
                response.appendInt(target.getUser().id);
                response.appendStr(target.getUser().username);
                session.send(response);
            }
        }
    }
}
