/*
 * Runs when a session ends. If that session holds a running event, it clears the event from the
 * session, the manager's index and the room instance, then tells the room the event is over.
 */
package melbevik;

import org.obrarix.events.EventListener;
import org.obrarix.rooms.RoomManager;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.Session;

public class LogoutHook implements EventListener {

    @Override
    public boolean handle(Object subject, Object extra)
    {
        Session session = (Session)subject;

        RoomEvent event = session.get("event");

        if(event != null)
        {
            session.unset("event");
            RoomEventManager.getInstance().removeEvent(event);

            // A null room instance is skipped, leaving only the session key and the index cleared.
            RoomInstance roomInstance = RoomManager.getInstance().getRoomInstance(event.room.id, false);

            if(roomInstance != null)
            {
                roomInstance.unset("event");
                roomInstance.broadcast(RoomEvent.createMsg(null));
            }
        }

        return true;
    }
}
