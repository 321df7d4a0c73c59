/*
 * Sends a fuse_mod user another user's recent chat, grouped by room, as packet 536. Entries from
 * the chatlog manager are bucketed by room id. Each bucket is then written as a room header
 * followed by its lines.
 */
package calrizo.msgs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import norsaza.ChatlogEntry;
import norsaza.ChatlogManager;

import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.users.User;
import org.obrarix.users.UserManager;

public class ModGetUserChatlogHandler implements SessionMessageHandler {

    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        if (!session.getUser().rights.contains("fuse_mod")) {
            return;
        }

        User user = UserManager.getInstance().getUserById(request.readInt(), true);

        if (user == null) {
            return;
        }

        // The user's last lines, room by room
        Map<Integer, List<ChatlogEntry>> rooms = new LinkedHashMap<Integer, List<ChatlogEntry>>();
        for (ChatlogEntry entry : ChatlogManager.getInstance().getChatlogsForUser(user.id, 50)) {
            // Example: entries in rooms 7, 3, 7 give {7: [first, third], 3: [second]}, so two room
            // blocks are sent.
            rooms.computeIfAbsent(entry.roomId, id -> new ArrayList<ChatlogEntry>()).add(entry);
        }

        response.init(536);
        response.appendInt(user.id);
        response.appendStr(user.username);
        response.appendInt(rooms.size());

        for (Map.Entry<Integer, List<ChatlogEntry>> lines : rooms.entrySet()) {
            // Room info is looked up for each bucket; a room that cannot be found still gets its
            // block, marked not public and with an empty name.
            Room room = RoomManager.getInstance().getRoomInfo(lines.getKey());
            response.appendBool(room != null && room.isPublicRoom());
            response.appendInt(lines.getKey());
            response.appendStr(room != null ? room.name : "");
            // Each block states its own line count before its entries.
            response.appendInt(lines.getValue().size());

            for (ChatlogEntry entry : lines.getValue()) {
                response.appendObject(entry);
            }
        }

        session.send(response);
    }
}
