/*
 * Cancels the requester's active trade, if any. Passing the session makes Trade.end report who
 * closed the trade to both sides.
 */
package welrevan;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class StopTradeHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		Trade trade = session.get("trade");
		
		if(trade != null) {
			trade.end(session);
		}
	}

}
