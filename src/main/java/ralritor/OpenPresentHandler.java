/*
 * Opens a present box for a user with owner rights. The box is removed from the room, then its
 * stored gift info is looked up and the client is told to play the opening. After that, the stored
 * product is purchased for the opener with the stored custom data, and the resulting items go into
 * their inventory.
 */
package ralritor;

import java.util.List;

import org.obrarix.catalog.Catalog;
import org.obrarix.catalog.CatalogProduct;
import org.obrarix.core.Logger;
import org.obrarix.items.Item;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class OpenPresentHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		if (!session.getRoomUser().hasRoomOwner) {
			return;
		}
		
		Item item = session.getRoomInstance().getItem(request.readInt());
		if (item != null && item.definition.sprite.startsWith("present_")) {
			// The box is removed before the gift info is checked, so it is gone even when only a
			// warning is logged below.
			session.getRoomInstance().pickupAndDeleteItem(item.id);
			GiftInfo giftInfo = ralritor.getGiftInfoForItem(item.id, true);
			
			if (giftInfo == null) {
				Logger.getInstance().warning(session, String.format("Opening presentbox #%d failed: gift info missing!", item.id));
				return;
			} else {
				// remove the presentbox-item animated, open the gift
				response.init(219);
				response.appendInt(item.id);
				session.send(response);
			}
			
			// transform the contents of the giftinfo
			CatalogProduct product = Catalog.getInstance().getProduct(giftInfo.productId);
			List<Item> contents = Catalog.getInstance().purchaseItem(product, session.getUser(), giftInfo.customData);
			// A null product or null contents ends with a notice to the user, after the box was
			// already removed and the open animation sent.
			if (product == null || contents == null) {
				session.sendNotif("Invalid presentbox contents, contents have possibly expired.");
				return;
			}
			
			// send new furni notification packet
			response.init(EServerMessage.PresentOpened);
			response.appendStr(Character.toLowerCase(product.getType())); // catalogitem type
			response.appendInt(product.itemDefinition.spriteId); // spriteId
			response.appendStr(product.name); // name
			session.send(response);
			
			// add the contents to the user's inventory
			for (Item tmpItem : contents) {
				// Items are added one by one, and the client is refreshed only once after all of
				// them.
				session.getItemInventory().addItem(tmpItem, false);
			}
			session.getItemInventory().refresh(); // notify client
		}
	}

}
