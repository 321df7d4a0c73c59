/*
 * Lets a user in a room give one respect point to another user in the same room. It spends one of
 * the giver's daily respect points and tells the whole room the receiver's new total.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GiveRespectHandler
        implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        int receiverId = request.readInt();

        // Nothing happens outside a room, with no daily points left, or when the target is the
        // giver. A target who is not in this room is also ignored.
        if (!session.inRoom() || session.getUser().dailyRespectPoints <= 0 || receiverId == session.getUser().id)
            return;

        RoomUser receiver = session.getRoomInstance().getUserByUserId(receiverId);
        if (receiver != null) {
            receiver.getUser().respect++;
            session.getUser().dailyRespectPoints--;

            response.init(EServerMessage.RespectNotification);
            response.appendInt(receiver.getUser().id);
            response.appendInt(receiver.getUser().respect);
            session.getRoomInstance().broadcast(response);
        }
    }
}
