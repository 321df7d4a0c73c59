/*
 * Holds one two-party trade. create checks that both sessions share a room and that neither
 * already has a "trade" entry. It then builds two TradePartners, each of which registers the trade
 * in its session, and initialize sends the opening message to both. Partners accept, are reset by
 * update whenever an offer changes, and then confirm. complete moves items only after both flags
 * hold and both offers are still in their owners' inventories, and end then clears both sides.
 */
package welrevan;

import org.obrarix.core.Logger;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.messages.ServerMessage;

public final class Trade {
	
	private TradePartner p1 = null;
	private TradePartner p2 = null;

	private Trade() {
	}
	
	public void initialize(TradePartner p1, TradePartner p2) {
		this.p1 = p1;
		this.p2 = p2;
		
		ServerMessage msg = new ServerMessage(104);
		msg.appendInt(p1.getSession().getUser().id);
		msg.appendBool(true);
		msg.appendInt(p2.getSession().getUser().id);
		msg.appendBool(true);
		send(msg);
	}
	
	public void end(Session closedBy) {
		p1.clear();
		p2.clear();
		
		ServerMessage msg;
		if(closedBy == null) {
			msg = new ServerMessage(112);
		}else {
			msg = new ServerMessage(110);
			msg.appendInt(closedBy.getUser().id);
		}
		
		send(msg);
	}
	
	/**
	 * Sessions are compared by identity; a session that is neither partner gets null.
	 */
	public TradePartner get(Session session) {
		if(p1.getSession() == session) {
			return p1;
		}else if(p2.getSession() == session) {
			return p2;
		}
		
		return null;
	}
	
	public void complete() {
		if(bothAccepted() && bothConfirmed()) {
			if(p1.verifyItems() && p2.verifyItems()) {
				p1.transferItems(p2);
				p2.transferItems(p1);
			}else {
				Logger.getInstance().warning("Trade", String.format("Unsafe trade between #%d and %d was detected and ended.", p1.getSession().getUser().id, p2.getSession().getUser().id));
			}
			// end(null) runs whether or not items moved, so both sides get the close message
			// without a closer id.
			end(null);
		}
	}

	/**
	 * Any offer change resets both acceptances, which also clears confirmations, before both
	 * offers are resent.
	 */
	public void update() {
		p1.accept(false);
		p2.accept(false);
		
		ServerMessage msg = new ServerMessage(108);
		msg.appendObject(p1);
		msg.appendObject(p2);
		send(msg);
	}
	
	public boolean bothAccepted() {
		if(p1.accepted() && p2.accepted()) {
			return true;
		}else {
			return false;
		}
	}
	
	public boolean bothConfirmed() {
		if(p1.confirmed() && p2.confirmed()) {
			return true;
		}else {
			return false;
		}
	}
	
	public void send(ServerMessage msg) {
		byte[] data = msg.getResult();
		Logger.getInstance().debug("Trade", new String(data));
		p1.getSession().getConnection().send(data);
		p2.getSession().getConnection().send(data);
	}
	
	public static Trade create(Session sess1, Session sess2) {
		if(sess1.getRoomInstance() != sess2.getRoomInstance()) return null;
		
		if(sess1.has("trade") || sess2.has("trade")) {
			return null;
		}

		Trade trade = new Trade();
		TradePartner p1 = new TradePartner(trade, sess1);
		TradePartner p2 = new TradePartner(trade, sess2);
		
		trade.initialize(p1, p2);
		return trade;
	}
}
