/*
 * Answers a guest-room search for either the busiest rooms or one category's rooms, chosen by the
 * integer read from the request. The rooms go back in a GuestRoomSearchResult with action 1.
 */
package org.obrarix.sessions.handlers;

import java.util.List;

import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomCategory;
import org.obrarix.rooms.RoomNavigator;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetPopularRoomsHandler implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // The category id is echoed back as the search code. A value of -1 means the busiest guest
        // rooms, and any other value is looked up as a category.
        int categoryId = request.readParseFixedInt();

        List<Room> rooms;

        if (categoryId == -1)   // Show popular rooms (default)
            rooms = RoomNavigator.getInstance().getBusiestGuestRooms();
        else {   // Show rooms for category id
            RoomCategory category = RoomNavigator.getInstance().getCategory(categoryId);
            // An unknown category id sends no reply at all.
            if (category == null) return;
            rooms = category.rooms;
        }

        response.init(EServerMessage.GuestRoomSearchResult);
        response.appendInt(categoryId);
        response.appendInt(1);    // Action, e.g. 1 is popular rooms
        response.appendStr("");   // Message before list
        response.appendInt(rooms.size());

        for (Room room : rooms)
            response.appendObject(room);

        session.send(response);
    }

}
