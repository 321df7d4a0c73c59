/*
 * Starts an event in the client's room once canCreateRoomEvent passes and the category is valid.
 * The event is filled from the message and the room's info, recorded in three places, and
 * announced to the room.
 */
package melbevik;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.util.GameUtil;
import org.obrarix.util.SecurityUtil;

public class StartEventHandler
        implements SessionMessageHandler
{
    @Override
    public void handle(Session client, ClientMessage msg, ServerMessage reply)
    {
        if (RoomEvent.canCreateRoomEvent(client) != RoomEvent.ERROR_NONE)
        {
            return;
        }

        RoomEvent event = new RoomEvent();
        event.categoryId = msg.readInt();

        // Rejecting here, before the strings are read, means nothing is stored for a bad category.
        if (event.categoryId < 0 || event.categoryId >= RoomEventManager.getInstance().getCategoryAmount())
        {
            return;
        }
        event.name = SecurityUtil.filterStr(msg.readStr());
        event.description = SecurityUtil.filterStr(msg.readStr());
        event.tags = SecurityUtil.filterStrArray(msg.readStrArray());
        event.room = client.getRoomInstance().getInfo();
        event.startTime = GameUtil.getCurrentDateTime();

        // Storing the event under both the session and the room instance is what
        // canCreateRoomEvent checks next time. Stop, edit and logout read these keys back to find
        // the event.
        client.set("event", event);
        client.getRoomInstance().set("event", event);

        RoomEventManager.getInstance().addEvent(event);

        // Everyone in the room receives the new event's details.
        client.getRoomInstance().broadcast(RoomEvent.createMsg(event));
    }
}
