/*
 * Lets the owner of the client's current room edit that room's running event: name, description,
 * tags and category. The updated event is then broadcast to everyone in the room. Requests are
 * dropped without reply if the client is not in a room, is not the owner, or sends a category
 * outside 0 to getCategoryAmount()-1.
 */
package melbevik;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.util.SecurityUtil;

public class EditEventHandler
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

        if (event == null || client.getUser().id != event.room.ownerId)
        {
            return;
        }

        int newCategoryId = msg.readInt();

        // The category is checked before any strings are read, so a bad category leaves the event
        // entirely unchanged.
        if (newCategoryId < 0 || newCategoryId >= RoomEventManager.getInstance().getCategoryAmount())
        {
            return;
        }

        event.name = SecurityUtil.filterStr(msg.readStr());
        event.description = SecurityUtil.filterStr(msg.readStr());
        event.tags = SecurityUtil.filterStrArray(msg.readStrArray());

        // The category change goes through the manager so the event moves between per-category
        // lists; assigning categoryId directly would leave it listed under the old category.
        if (newCategoryId != event.categoryId)
        {
            RoomEventManager.getInstance().updateEventCategory(event, newCategoryId);
        }

        client.getRoomInstance().broadcast(RoomEvent.createMsg(event));
    }
}
