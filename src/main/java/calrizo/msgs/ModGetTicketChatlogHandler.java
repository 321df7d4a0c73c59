/*
 * Gives a fuse_mod user the chat around a help ticket. The ticket id leads to the ticket's room.
 * Packet 534 holds the ticket, sender and reported ids, the room details, and the chatlog entries
 * within five minutes either side of when the ticket was filed.
 */
package calrizo.msgs;

import java.util.List;

import calrizo.HelpTicket;
import calrizo.ModerationCenter;
import norsaza.ChatlogEntry;
import norsaza.ChatlogManager;

import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class ModGetTicketChatlogHandler implements SessionMessageHandler {

    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        if (!session.getUser().rights.contains("fuse_mod")) {
            return;
        }

        HelpTicket ticket = ModerationCenter.getInstance().getTicket(request.readInt());
        // A missing ticket yields a null room, so the single null check below covers both cases
        // and no reply is sent.
        Room room = (ticket != null ? RoomManager.getInstance().getRoomInfo(ticket.roomId) : null);

        if (room == null) {
            return;
        }

        long around = 60 * 5 * 1000;
        // With ticket timestamp T, the range is T-300000 to T+300000 ms, a ten-minute span centred
        // on the ticket.
        List<ChatlogEntry> chatlog = ChatlogManager.getInstance().getChatlogsForRoom(room.id, ticket.timestamp - around, ticket.timestamp + around);

        response.init(534);
        response.appendInt(ticket.id);
        response.appendInt(ticket.senderId);
        response.appendInt(ticket.reportedId);
        response.appendBool(room.isPublicRoom());
        response.appendInt(room.id);
        response.appendStr(room.name);
        response.appendInt(chatlog.size());

        for (ChatlogEntry entry : chatlog) {
            response.appendObject(entry);
        }

        session.send(response);
    }
}
