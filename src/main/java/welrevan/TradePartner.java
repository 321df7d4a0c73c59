/*
 * Tracks one side of a trade: its session, its accept and confirm flags, and its offered items.
 * Construction stores the trade under "trade" in the session and adds the "trd" status, and clear
 * undoes both and refreshes the inventory. Offer changes call Trade.update, accepting broadcasts
 * the new state plus a second message once both sides have accepted, and confirm asks the trade to
 * complete.
 */
package welrevan;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.items.EItemBehavior;
import org.obrarix.items.Item;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.messages.SerializableObject;
import org.obrarix.sessions.messages.ServerMessage;

public final class TradePartner implements SerializableObject {

	private Trade trade;
	private Session session;
	private boolean accepted;
	private boolean confirmed;
	private List<Item> offer;
	
	public TradePartner(Trade trade, Session session) {
		this.trade = trade;
		this.session = session;
		this.accepted = false;
		this.confirmed = false;
		this.offer = new ArrayList<Item>(3);
		
		this.session.set("trade", this.trade);
		this.session.getRoomUser().addStatus("trd");
	}
	
	public void clear() {
		this.offer.clear();
		this.session.unset("trade");
		this.session.getRoomUser().removeStatus("trd");
		this.session.getItemInventory().refresh();
	}
	
	public void accept(boolean accept) {
		this.accepted = accept;
		// Withdrawing acceptance also drops confirmation, so a changed offer requires both steps
		// again.
		if(!accept) confirmed = false;
		
		ServerMessage msg = new ServerMessage(109);
		msg.appendInt(this.getSession().getUser().id);
		msg.appendBool(accept);
		trade.send(msg);
		
		if(trade.bothAccepted()) {
			// The same message object is reinitialised with a new id and resent, but only when
			// both sides are accepted after this change.
			msg.init(111);
			trade.send(msg);
		}
	}
	
	public void confirm() {
		this.confirmed = true;
		this.trade.complete();
	}
	
	public void addItem(Item item) {
		// Duplicates are ignored, and items without ALLOW_TRADE are skipped without updating the
		// trade.
		if(offer.contains(item)) return;
		
		if(item.is(EItemBehavior.ALLOW_TRADE)) {
			offer.add(item);
			this.trade.update();
		}
	}
	
	public void removeItem(Item item) {
		offer.remove(item);
		this.trade.update();
	}
	
	/**
	 * Items are checked against the live inventory just before transfer, so an item removed since
	 * it was offered fails the whole trade.
	 */
	public boolean verifyItems() {
		for(Item item : offer) {
			if(!session.getItemInventory().containsItem(item.id)) return false;
		}
		
		return true;
	}
	
	public void transferItems(TradePartner to) {
		for(Item item : offer) {
			session.getItemInventory().removeItem(item.id);
			to.getSession().getItemInventory().addItem(item, true);
		}
	}
	
	public boolean accepted() {
		return this.accepted;
	}
	
	public boolean confirmed() {
		return this.confirmed;
	}
	
	public Trade getTrade() {
		return this.trade;
	}
	
	public Session getSession() {
		return this.session;
	}
	
	public List<Item> getOffer() {
		return this.offer;
	}
	
	@Override
	public void serialize(ServerMessage msg) {
		msg.appendInt(this.getSession().getUser().id);
		msg.appendInt(this.offer.size());
		for(Item item : offer) {
			msg.appendInt(item.id);
			msg.appendStr(Character.toLowerCase(item.definition.getType()));
			msg.appendInt(item.id);
			msg.appendInt(item.definition.spriteId);
			msg.appendBool(true);
			msg.appendBool(true);
			msg.appendStr("");
			msg.appendBool(false);
			msg.appendBool(false);
			msg.appendBool(false);
			if(item.is(EItemBehavior.FLOORITEM)) msg.appendInt(-1);
		}	
	}
}
