/*
 * Buys a catalog product for the sender. The product must exist and be purchasable by this user;
 * otherwise a warning is logged and nothing is sent. For item products, purchaseItem creates the
 * items first. Only when it returns a list is the user billed, the items added to the inventory
 * and a PurchaseOK message sent, so a failed creation never charges the user.
 */
package org.obrarix.sessions.handlers;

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

public class PurchaseProductHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		request.readInt(); // Unused value

		int productId = request.readInt();
		String customData = request.readStr();

		CatalogProduct product = Catalog.getInstance().getProduct(productId);

		// The log line uses the requested id because product may be null here.
		if (product == null || !product.isPurchasableBy(session.getUser())) {
			Logger.getInstance().warning(this, String.format(
				"User #%d tried to purchase product #%d from the Catalog, which is not existent/available/purchasable to this user.",
				session.getUser().id,
				productId
			));

			return;
		}

		// Products that are not items fall through without any response.
		if (product.isItem()) {
			List<Item> shipping;

			shipping = Catalog.getInstance().purchaseItem(product, session.getUser(), customData);

			if (shipping != null) {
				Catalog.getInstance().billUser(session, product);

				for (Item item : shipping) {
					// Each item is added with the flag off, and the inventory is refreshed only
					// once, after the loop.
					session.getItemInventory().addItem(item, false);
				}

				session.getItemInventory().refresh();

				response.init(EServerMessage.PurchaseOK);
				response.appendInt(product.itemDefinition.id);
				response.appendStr(product.name);
				response.appendInt(product.costCredits);
				response.appendInt(product.costPixels);
				response.appendInt(product.costQuestPoints);
				response.appendInt(1);
				// The product type character is sent lowercased; for example 'S' becomes "s".
				response.appendStr(Character.toLowerCase(product.getType()));
				response.appendInt(product.itemDefinition.spriteId);
				response.appendStr("");
				response.appendInt(1);
				response.appendInt(-1);
				response.appendStr("");
				session.send(response);
			} else {
				session.sendNotif(String.format(
					"Purchase of catalog product #%d failed, you will not be billed. Please try again in a few minutes. If this keeps happening, please contact Support via the Yellow Questionmark on the left of your screen.",
					product.id
				));
			}
		}
	}

}
