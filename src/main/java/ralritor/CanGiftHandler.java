/*
 * Tells the client whether a catalog product may be sent as a gift. Nothing is sent when the
 * product is unknown or not purchasable by this user.
 */
package ralritor;

import org.obrarix.catalog.Catalog;
import org.obrarix.catalog.CatalogProduct;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class CanGiftHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		int productId = request.readInt();
		CatalogProduct product = Catalog.getInstance().getProduct(productId);
		if (product != null && product.isPurchasableBy(session.getUser())) {
			// Products that are not items are always reported as not giftable.
			boolean giftable = product.isItem() && !product.itemDefinition.is(ralritor.NOT_GIFTABLE);
			response.init(622);
			response.appendInt(product.id);
			response.appendBool(giftable);
			session.send(response);
		}
	}

}
