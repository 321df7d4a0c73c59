/*
 * Sends the settings of the room the session is in as one RoomSettingsData message. It holds the
 * basic info, the tag list, the holders of rights, and the pets, walkthrough and wall flags, all
 * read from the current room instance.
 */
package org.obrarix.sessions.handlers;

import java.util.Map;

import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetRoomEditDataHandler
        implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // A user who is not in a room gets no reply.
        if (!session.inRoom())
            return;
        Room roomInfo = session.getRoomInstance().getInfo();

        response.init(EServerMessage.RoomSettingsData);
        response.appendInt(roomInfo.id);
        response.appendStr(roomInfo.name);
        response.appendStr(roomInfo.description);
        response.appendInt(roomInfo.state);
        response.appendInt(roomInfo.categoryId);
        response.appendInt(roomInfo.usersMax);
        response.appendInt(25);
        response.appendStrList(roomInfo.tags);

        // Rights
        response.appendInt(session.getRoomInstance().getUsersWithRights().size());
        // Each rights entry maps a user id to the holder's username. The count written just before
        // must match the number of pairs this loop writes.
        for (Map.Entry<Integer,String> user : session.getRoomInstance().getUsersWithRights()) {
            response.appendInt(user.getKey());   // User ID
            response.appendStr(user.getValue()); // Username of rights holder
        }

        // The rights count is written a second time here, after the list.
        response.appendInt(session.getRoomInstance().getUsersWithRights().size());
        response.appendBool(roomInfo.allowPets);
        response.appendBool(roomInfo.allowPetsEat);
        response.appendBool(roomInfo.allowWalkthrough);
        response.appendBool(roomInfo.hideWalls);
        session.send(response);
    }
}
