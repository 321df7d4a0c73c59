/*
 * Builds the moderator room-tool view (packet 538) for a room id. A loaded room instance is used
 * first, because it supplies live owner presence and any running event. Otherwise only stored room
 * info is used, and both of those read as absent. Unknown rooms get a text notification instead.
 */
package calrizo.msgs;

import melbevik.RoomEvent;

import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class ModGetRoomToolHandler implements SessionMessageHandler {

    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        if (!session.getUser().rights.contains("fuse_mod")) {
            return;
        }

        int roomId = request.readInt();

        // The false argument is passed as is; a null result means the room is not loaded.
        RoomInstance instance = RoomManager.getInstance().getRoomInstance(roomId, false);
        Room room = (instance != null ? instance.getInfo() : RoomManager.getInstance().getRoomInfo(roomId));

        if (room == null) {
            session.sendNotif("Room does not exist.");
            return;
        }

        // The event is looked up under the key "event" only when the room is loaded.
        RoomEvent event = (instance != null ? instance.get("event") : null);

        response.init(538);
        response.appendInt(room.id);
        response.appendInt(room.usersNow);
        // True only if the room is loaded and its owner is among its current users.
        response.appendBool(instance != null && instance.getUserByUserId(room.ownerId) != null);
        response.appendInt(room.ownerId);
        response.appendStr(room.ownerName);
        // The room id is written a second time here, ahead of the name block.
        response.appendInt(room.id);
        response.appendStr(room.name);
        response.appendStr(room.description);
        response.appendStrList(room.tags);
        // This flag tells the client whether the three event fields follow; without an event they
        // are left out entirely.
        response.appendBool(event != null);

        if (event != null) {
            response.appendStr(event.name);
            response.appendStr(event.description);
            response.appendStrList(event.tags);
        }

        session.send(response);
    }
}
