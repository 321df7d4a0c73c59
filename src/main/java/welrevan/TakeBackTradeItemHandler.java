/*
 * Removes an item from the requester's offer. The message id is first resolved in the requester's
 * inventory, so an unknown id does nothing.
 */
package welrevan;

import org.obrarix.items.Item;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class TakeBackTradeItemHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		Trade trade = session.get("trade");
		Item item = session.getItemInventory().getItem(request.readInt());
		
		if(trade != null && item != null) {
			trade.get(session).removeItem(item);
		}
	}
}
