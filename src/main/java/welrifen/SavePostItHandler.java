/*
 * Saves a sticky note's new color and text, after checking the color and, for users without room
 * rights, that the existing text is kept as a prefix. Invalid colors are logged as warnings.
 * Rejected edits get no reply.
 */
package welrifen;

import org.obrarix.core.Logger;
import org.obrarix.items.Item;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.util.SecurityUtil;

public class SavePostItHandler implements SessionMessageHandler
{
	/**
	 * Handles a Post.it sticky note save action.
	 */
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		Item item = session.getRoomInstance().getItem(request.readInt());

		if (item != null)
		{
			if (item instanceof PostItItem)
			{
				// The payload is a color, a space, then the text. The limit of 2 lets the text
				// keep its own spaces, and a payload with no space gives empty text.
				String[] data = request.readStr().split(" ", 2);
				String color = data[0];
				String text = SecurityUtil.filterStr(data.length > 1 ? data[1] : ""); // Filter the text for safety purposes.

				if (!welrifen.colorIsValid(color))
				{
					Logger.getInstance().warning(
						session,
						String.format("User #%d (%s) tried scripting an invalid post.it color, but was caught in the act. Color '%s' is not allowed.",
						session.getUser().id, session.getUser().username, color));

					return;
				}

				if (!session.getRoomUser().hasRoomRights)
				{
					// We don't allow non-rights-having users to change the text, only add to its end.
					if (!text.startsWith(item.customData.indexOf(' ') == -1 ? "" : item.customData.split(" ", 2)[1]))
					{
						return;
					}
				}

				// The stored form is color, a space, then text: the same layout the rights check
				// above splits.
				item.setPersistentState(color + " " + text);
			}
		}
	}
}
