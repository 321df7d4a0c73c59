/*
 * Ends the running event in the client's room if the client owns that room. It clears the event
 * from the session, the room instance and the manager, then broadcasts the empty event message.
 */
package melbevik;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class StopEventHandler
        implements SessionMessageHandler
{
    @Override
    public void handle(Session client, ClientMessage msg, ServerMessage reply)
    {
        if (client.inRoom() == false)
        {
            return;
        }

        RoomEvent event = client.getRoomInstance().get("event");

        if(event == null || client.getUser().id != event.room.ownerId)
        {
            return;
        }

        // Both keys are cleared together, mirroring how StartEventHandler set them, so
        // canCreateRoomEvent allows a new event afterwards.
        client.unset("event");
        client.getRoomInstance().unset("event");

        RoomEventManager.getInstance().removeEvent(event);

        client.getRoomInstance().broadcast(RoomEvent.createMsg(null));
    }
}
