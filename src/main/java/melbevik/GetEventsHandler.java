/*
 * Sends the running events of one category as a room search result, writing a fixed sequence of
 * room and event fields for each one. A category of -1 (RoomEventManager.ALL_EVENTS) returns every
 * event; an unknown id yields an empty list with a count of 0.
 */
package melbevik;

import java.util.List;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetEventsHandler
        implements SessionMessageHandler
{
    @Override
    public void handle(Session client, ClientMessage msg, ServerMessage reply)
    {
        int categoryId = msg.readParseFixedInt();

        List<RoomEvent> events = RoomEventManager.getInstance().getEventsForCategory(categoryId);

        reply.init(EServerMessage.GuestRoomSearchResult);
        reply.appendInt(categoryId);
        // Total number of categories, which is 12 with the manager's current setup.
        reply.appendInt(RoomEventManager.getInstance().getCategoryAmount());
        reply.appendStr("");
        reply.appendInt(events.size());

        // This is the manager's live copy-on-write list, so events added or removed meanwhile do
        // not disturb the loop.
        for(RoomEvent e : events)
        {
            // The order and types of these appends make up the entry layout, so reordering them
            // changes the message format.
            reply.appendInt(e.room.id);
            reply.appendBool(true);
            reply.appendStr(e.name);
            reply.appendStr(e.room.ownerName);
            reply.appendInt(e.room.state);
            reply.appendInt(e.room.usersNow);
            reply.appendInt(e.room.usersMax);
            reply.appendStr(e.description);
            reply.appendBool(true);
            reply.appendBool(true);
            reply.appendInt(e.room.rating);
            reply.appendInt(e.categoryId);
            reply.appendStr(e.startTime);
            reply.appendStrList(e.tags);
            reply.appendStr(e.room.icon);
            reply.appendBool(true);
        }

        client.send(reply);
    }
}
