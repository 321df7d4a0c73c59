/*
 * Buys a catalog product as a present for another user named in the request. The product must
 * exist, be purchasable by the buyer, be an item and be giftable, and the recipient's name must
 * resolve to a user id. The buyer is billed only after purchaseAsGift reports success. On failure
 * they get a notice saying they will not be billed.
 */
package ralritor;

import org.obrarix.catalog.Catalog;
import org.obrarix.catalog.CatalogProduct;
import org.obrarix.core.Logger;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.users.UserManager;
import org.obrarix.util.SecurityUtil;

/** The purchase of a gift/presentbox. */
public class PurchaseGiftHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		// The page id is read and discarded to advance the reader, because the fields must be read
		// in exactly this order.
		request.readInt(); // pageId
		int productId = request.readInt(); // productId
		String customData = request.readStr(); // customData
		String giftUsername = SecurityUtil.filterStr(request.readStr()); // giftUsername
		String giftNote = SecurityUtil.filterStr(request.readStr(), false); // giftNote
		
		CatalogProduct product = Catalog.getInstance().getProduct(productId);
		// Any failed check only logs a warning and sends nothing back to the client. The
		// conditions short-circuit, so itemDefinition is reached only after the earlier checks
		// pass.
		if (product == null || !product.isPurchasableBy(session.getUser()) || product.isNonItem() || product.itemDefinition.is(ralritor.NOT_GIFTABLE)) {
			Logger.getInstance().warning(this, String.format("User #%d tried to gift-purchase product #%d from the Catalog, which is not existent/available/giftable by this user.", session.getUser().id, productId));
			return;
		}
		
		int receiverId = UserManager.getInstance().getUserId(giftUsername);
		// An id of 0 means the name was not found. The client gets the error with the filtered
		// name.
		if (receiverId == 0) {
			response.init(EServerMessage.PurchaseGiftError);
			response.appendInt(1); // user could not be found!
			response.appendStr(giftUsername);
			session.send(response);
			return;
		}
		
		// create the gift box
		if (ralritor.purchaseAsGift(product, customData, session.getUser(), receiverId, giftNote)) { 
			// Billing happens only after the gift box was created, so a failed creation never
			// charges the buyer.
			Catalog.getInstance().billUser(session, product); // bill the user
			session.sendNotif("Gift purchased and sent!");
		} else {
			session.sendNotif(String.format("Purchase of catalog product #%d failed, you will not be billed. Please try again in a few minutes. If this keeps happening, please contact Support via the Yellow Questionmark on the left of your screen.", product.id));
		}
	}

}
