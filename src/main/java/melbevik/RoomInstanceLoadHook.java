/*
 * As a room loads, takes the event RoomEventManager holds for that room id, points the event's
 * room at this instance's info and stores the event on the instance under "event". Rooms with no
 * event are left unchanged.
 */
package melbevik;

import org.obrarix.events.EventListener;
import org.obrarix.rooms.instances.RoomInstance;

public class RoomInstanceLoadHook implements EventListener {

    @Override
    public boolean handle(Object subject, Object extra)
    {
        RoomInstance roomInstance = (RoomInstance)subject;

        RoomEvent event = RoomEventManager.getInstance().getEventForRoom(roomInstance.getInfo().id);

        if(event != null)
        {
            event.room = roomInstance.getInfo();
            roomInstance.set("event", event);
        }

        return true;
    }
}
