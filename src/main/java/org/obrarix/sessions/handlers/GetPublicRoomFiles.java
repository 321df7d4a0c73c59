/*
 * Looks up a room by the id in the request. Only if the room exists and is a public room does it
 * send the room's files string, with the room id written before and after it.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetPublicRoomFiles implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        int roomId = request.readInt();

        Room room = RoomManager.getInstance().getRoomInfo(roomId);
        // A missing room and a non-public room both end the handler silently with no reply.
        if (room == null) return;
        if (!room.isPublicRoom()) return;

        response.init(EServerMessage.GetPublicRoomFiles);
        response.appendInt(room.id);
        response.appendStr(room.files);
        response.appendInt(room.id);

        session.send(response);
    }
}
