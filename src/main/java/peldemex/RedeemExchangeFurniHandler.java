/*
 * Turns a redeemable furni in the current room into credits for a user with owner rights. The
 * item's definition data is parsed as a credit amount, added and saved, then the balance is resent
 * and the item removed.
 */
package peldemex;

import org.obrarix.items.Item;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class RedeemExchangeFurniHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		if (session.getRoomUser().hasRoomOwner) {
			Item item = session.getRoomInstance().getItem(request.readInt());
			if (item != null && item.is(peldemex.ITEM_REDEEMABLE)) {
				// parseInt throws if the data is not a plain integer, and that happens before any
				// credits change.
				int creditValue = Integer.parseInt(item.definition.data);
				session.getUser().credits += creditValue;
				session.getUser().saveCreditsAndPixels();
				session.sendCreditBalance();
				session.getRoomInstance().pickupAndDeleteItem(item.id);
			}
		}
	}

}
