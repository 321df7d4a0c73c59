/*
 * Sends a fuse_mod user the last five minutes of chat in a chosen room as packet 535, which holds
 * the room header and every matching chatlog entry.
 */
package calrizo.msgs;

import java.util.List;

import norsaza.ChatlogEntry;
import norsaza.ChatlogManager;

import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class ModGetRoomChatlogHandler implements SessionMessageHandler {

    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        if (!session.getUser().rights.contains("fuse_mod")) {
            return;
        }

        // This leading int is skipped; the room id is the second int.
        request.readInt(); // id

        Room room = RoomManager.getInstance().getRoomInfo(request.readInt());

        if (room == null) {
            // An unknown room gets no reply at all.
            return;
        }

        long nowTime = System.currentTimeMillis();
        // The window reaches 60*5*1000 = 300000 ms back from now, so a request at 12:05:00 covers
        // 12:00:00 to 12:05:00.
        List<ChatlogEntry> chatlog = ChatlogManager.getInstance().getChatlogsForRoom(room.id, nowTime - (60 * 5 * 1000), nowTime);

        response.init(535);
        response.appendBool(room.isPublicRoom());
        response.appendInt(room.id);
        response.appendStr(room.name);
        // The count comes before the entries so the client knows how many objects to read.
        response.appendInt(chatlog.size());

        for (ChatlogEntry entry : chatlog) {
            response.appendObject(entry);
        }

        session.send(response);
    }
}
