/*
 * Sends the recycler reward table as five entries, from level 5 down to 1. Each entry holds the
 * level, a value and a trailing zero.
 */
package velvotec;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetRecyclerRewardsHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		int count = 5;
		response.init(506);
		response.appendInt(count);
		// The values 2000, 200, 40 and 4 for levels 5 to 2 match RecycleItemsHandler.ODDS; level 1
		// gets 0.
		for (int x = count; x >= 1; x--) {
			response.appendInt(x); // level
			
			if (x <= 1) {
				response.appendInt(0);
			}
			else if (x == 2) {
				response.appendInt(4);
			}
			else if (x == 3) {
				response.appendInt(40);
			}
			else if (x == 4) {
				response.appendInt(200);
			}
			else if (x >= 5) {
				response.appendInt(2000);
			}
			
			response.appendInt(0);
		}
		session.send(response);
	}
}
