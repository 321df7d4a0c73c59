/*
 * Reads an item id and, if the current room holds a dice item with that id, triggers it with -1,
 * which DiceItem treats as a close request.
 */
package quanovio;

import org.obrarix.items.Item;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class CloseDiceHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int itemId = request.readInt();
		Item item = session.getRoomInstance().getItem(itemId);
		if (item != null && item instanceof DiceItem)
			item.onTrigger(session, -1);
	}
}
