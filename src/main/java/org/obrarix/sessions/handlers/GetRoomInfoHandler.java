/*
 * Reads a room id and a flag from the request. For an existing guest room it replies with
 * GetGuestRoomResult holding the flag followed by the room as written by appendObject.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetRoomInfoHandler
        implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        int roomId = request.readInt();
        boolean flag = request.readBool(); // Echoed back to the client
        Room room = RoomManager.getInstance().getRoomInfo(roomId);

        // Unknown rooms and rooms that are not guest rooms get no reply.
        if (room == null) return;
        if (!room.isGuestRoom()) return;

        response.init(EServerMessage.GetGuestRoomResult);
        response.appendBool(flag);
        response.appendObject(room);
        session.send(response);
    }
}
