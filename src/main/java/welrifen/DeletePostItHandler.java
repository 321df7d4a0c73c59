package welrifen;

import org.obrarix.items.Item;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class DeletePostItHandler implements SessionMessageHandler
{
	/**
	 * Handles a Post.it sticky note delete (pickup) action.
	 */
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		// Only the room owner may delete stickies.
		if (!session.getRoomUser().hasRoomOwner)
		{
			return;
		}

		// Unknown ids and items that are not Post.its are ignored.
		Item item = session.getRoomInstance().getItem(request.readInt());

		if (item != null)
		{
			if (item instanceof PostItItem)
			{
				// Post.its refuse regular pickup, so stickies are deleted here rather than
				// returned to the inventory.
				session.getRoomInstance().pickupAndDeleteItem(item.id);
			}
		}
	}
}
