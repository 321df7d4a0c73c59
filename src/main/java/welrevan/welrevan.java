/*
 * Module whose constructor registers the trade message handlers and a room-exit listener that ends
 * any trade the leaving session holds. Message ids 70 and 403 both go to separate StopTradeHandler
 * instances.
 */
package welrevan;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;

@ModuleInfo(name="welrevan", description="Enables users in the same guestroom to trade items from their inventories.", author="Module Author", url="http://modules.example/welrevan/", version="1.0.0", dependencies={})
public final class welrevan extends Module {
	
	public welrevan() {
		getAutoLoader().msgHandler(71, new InitTradeHandler());
		getAutoLoader().msgHandler(72, new OfferTradeItemHandler());
		getAutoLoader().msgHandler(405, new TakeBackTradeItemHandler());
		getAutoLoader().msgHandler(69, new AcceptTradeHandler());
		getAutoLoader().msgHandler(68, new UnacceptTradeHandler());
		getAutoLoader().msgHandler(402, new CompleteTradeHandler());
		getAutoLoader().msgHandler(70, new StopTradeHandler());
		getAutoLoader().msgHandler(403, new StopTradeHandler());
		
		// leaving the room (also on logout) ends the trade
		getAutoLoader().eventListener(Session.onRoomExit, (subject, args) -> {
			// With no "trade" in the session nothing happens; otherwise the trade is ended for the
			// leaving session, and true is returned either way.
			Trade trade = ((Session) subject).get("trade");
			if (trade != null) trade.end((Session) subject);
			return true;
		});
	}

}
