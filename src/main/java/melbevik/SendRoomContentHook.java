/*
 * Sends the session, when its event fires, RoomEvent's message for its room's "event" value, and
 * never cancels the action.
 */
package melbevik;

import org.obrarix.events.EventListener;
import org.obrarix.sessions.Session;

public class SendRoomContentHook implements EventListener {

    @Override
    public boolean handle(Object subject, Object extra)
    {
        Session session = (Session)subject;

        session.send(RoomEvent.createMsg(session.getRoomInstance().get("event")));

        return true;
    }
}
