/*
 * Lists the rooms owned by the session's user as a GuestRoomSearchResult message. A fixed header
 * of search code 0, action 5 and an empty message comes first, then a count and each Room written
 * through appendObject.
 */
package org.obrarix.sessions.handlers;

import java.util.List;

import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetOwnRoomsHandler
        implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // RoomManager looks the rooms up by the user's id. An empty list still gives a valid reply
        // with count 0.
        List<Room> rooms = RoomManager.getInstance().getRoomsForUser(session.getUser().id);

        response.init(EServerMessage.GuestRoomSearchResult);
        response.appendInt(0);          // SearchCode , category id for perk. filters
        response.appendInt(5);          // Action, e.g. 5 is own rooms
        response.appendStr("");         // Message before list
        response.appendInt(rooms.size());
        for (Room room : rooms) {
            response.appendObject(room);
        }
        session.send(response);
    }
}
