/*
 * Holds one room event's data and the shared rules around it. canCreateRoomEvent runs ordered
 * checks and returns the first failing code; StartEventHandler requires that code to be
 * ERROR_NONE, and CanCreateRoomEventHandler reports it to the client. createMsg builds the
 * RoomEvent message broadcast to a room, carrying either the event's fields or an empty marker
 * once it ends.
 */
package melbevik;

import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.messages.SerializableObject;
import org.obrarix.sessions.messages.ServerMessage;

public final class RoomEvent
    implements SerializableObject
{
    /**
     * These values are returned by canCreateRoomEvent and sent as-is in the CanCreateRoomEvent
     * reply, so they are part of that message.
     */
    public static final int
        ERROR_NONE                     = 0,
        ERROR_NOT_IN_ROOM              = 1,
        ERROR_NOT_ROOM_OWNER           = 2,
        ERROR_INCOMPATIBLE_ROOMSTATE   = 3,
        ERROR_EVENTS_DISABLED          = 4,
        ERROR_ALREADY_EVENT_HERE       = 5,
        ERROR_ALREADY_EVENT_USER       = 6;


    public String name;
    public String description;
    public int categoryId;
    public String[] tags;
    /**
     * Room info supplying owner id, name and id. Its id is the key the manager indexes the event
     * under, and search results also read its user counts, state and rating from it.
     */
    public Room room;
    public String startTime;


    /**
     * Writes the same fields in the same order as the non-null branch of createMsg.
     */
    @Override
    public void serialize(ServerMessage msg)
    {
        msg.appendStr(Integer.toString(room.ownerId));
        msg.appendStr(room.name);
        msg.appendStr(Integer.toString(room.id));
        msg.appendInt(categoryId);
        msg.appendStr(name);
        msg.appendStr(description);
        msg.appendStr(startTime);
        msg.appendStrList(tags);
    }

    public static int canCreateRoomEvent(Session client)
    {
        if (client.inRoom() == false)
        {
            return ERROR_NOT_IN_ROOM;
        }

        if(client.getUser().id != client.getRoomInstance().getInfo().ownerId)
        {
            return ERROR_NOT_ROOM_OWNER;
        }

        // Events are only allowed in open rooms
        if (client.getRoomInstance().getInfo().state != Room.STATE_OPEN)
        {
            return ERROR_INCOMPATIBLE_ROOMSTATE;
        }

        // StartEventHandler sets the room-instance and session "event" keys together. Checking
        // both blocks a second event in this room and a second event by this user in another room.
        if (client.getRoomInstance().has("event"))
        {
            return ERROR_ALREADY_EVENT_HERE;
        }

        if (client.has("event"))
        {
            return ERROR_ALREADY_EVENT_USER;
        }

        return ERROR_NONE;
    }

    public static ServerMessage createMsg(RoomEvent e)
    {
        ServerMessage m = new ServerMessage(EServerMessage.RoomEvent);

        if(e == null)
        {
            // A lone "-1" in the owner-id slot signals that no event is running; stop and logout
            // send it.
            m.appendStr("-1");
        }
        else
        {
            m.appendStr(Integer.toString(e.room.ownerId));
            m.appendStr(e.room.name);
            m.appendStr(Integer.toString(e.room.id));
            m.appendInt(e.categoryId);
            m.appendStr(e.name);
            m.appendStr(e.description);
            m.appendStr(e.startTime);
            m.appendStrList(e.tags);
        }

        return m;
    }
}
