/*
 * Sends a sticky note's id and stored data to the user who opened it. Ids not found in the room,
 * or items that are not post-its, get no reply.
 */
package welrifen;

import org.obrarix.items.Item;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class OpenPostItHandler implements SessionMessageHandler
{
	/**
	 * Handles a Post.it sticky note open action.
	 */
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		Item item = session.getRoomInstance().getItem(request.readInt());

		if (item != null)
		{
			if (item instanceof PostItItem)
			{
				response.init(EServerMessage.PostItData);
				response.appendStr(Integer.toString(item.id));
				// The stored data holds the color, optionally followed by a space and the text. A
				// new note holds only its color.
				response.appendStr(item.customData);
				session.send(response);
			}
		}
	}
}
