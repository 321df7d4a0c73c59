/*
 * Sells catalog products as gifts. purchaseAsGift checks the product's custom data and stores a
 * randomly chosen present box owned by the receiver, with the gift note in the box's custom data.
 * It then records in item_giftinfo which product and custom data the box holds. getGiftInfoForItem
 * reads that record back and can delete it. The constructor registers the handlers for messages
 * 78, 472 and 3030.
 */
package ralritor;

import org.obrarix.ObraRix;
import org.obrarix.catalog.CatalogProduct;
import org.obrarix.core.Logger;
import org.obrarix.items.Item;
import org.obrarix.items.ItemDefinition;
import org.obrarix.items.ItemManager;
import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionManager;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;
import org.obrarix.users.User;

@ModuleInfo(name="ralritor", description="Enables users to purchase catalog products as gifts, wrapping them in gift presentbox item containing the bought items. Presentboxes can be placed in a room and opened to redeem the content.", author="Sam 'Sammy'", url="http://modules.example/ralritor/", version="1.0.0", dependencies={})
public final class ralritor extends Module {
	
	public final static char NOT_GIFTABLE = 'G';
	
	public ralritor() {
		// register all message handlers
		getAutoLoader().msgHandler(78, new OpenPresentHandler());
		getAutoLoader().msgHandler(472, new PurchaseGiftHandler());
		getAutoLoader().msgHandler(3030, new CanGiftHandler());
	}
	
	/** Purchases a catalog product as a gift. */
	public static boolean purchaseAsGift(CatalogProduct product, String customData, User user, int receiverId, String giftNote) {
		// process the custom data
		customData = product.itemDefinition.newInstance().processPurchaseCustomData(user, customData);
		// Null custom data passes this check; only the ERROR_CUSTOMDATA marker aborts, before any
		// item is created.
		if (customData != null && customData.equals(Item.ERROR_CUSTOMDATA)) {
			Logger.getInstance().warning("Catalog", String.format("Gift-purchase of product #%d by user #%d failed, bad customdata.", product.id, user.id));
			return false;
		}
		
		// get the presentbox itemdefinition
		ItemDefinition presentBoxDef = ItemManager.getInstance().getRandomPresentBoxDefinition();
		if (presentBoxDef == null) {
			// Without a present box definition, nothing is stored and false is returned.
			return false;
		}
		
		// create the gift present item
		Item item = presentBoxDef.newInstance();
		item.ownerId = receiverId;
		item.customData = "!" + giftNote; // note is stored as customdata, prefixed with '!'
		ItemManager.getInstance().storeItem(item);
		// The giftinfo row is keyed by item.id as it stands after storeItem.
		createGiftInfo(item.id, product.id, customData);
		
		// add the gift present item to the receiver's inventory
		Session receiver = SessionManager.getInstance().getSessionByUserId(receiverId);
		// For an offline receiver only the stored item and giftinfo remain; no inventory refresh
		// or notification is sent.
		if (receiver != null) {
			receiver.getItemInventory().addItem(item, false);
			receiver.getItemInventory().refresh();
			receiver.sendNotif("You have received a gift!");
		}
		// true means the gift was stored, whether or not the receiver was online.
		return true;
	}
	
	/** Creates a giftinfo database relation. */
	public static void createGiftInfo(int itemId, int productId, String customData) {
		// The two ids are ints appended as digits; the custom data is passed through
		// SQLHelper.escape and quoted.
		ObraRix.getInstance().getDb().execute(new StringBuilder("INSERT INTO item_giftinfo(item_id,product_id,customdata) VALUES (")
			.append(itemId).append(",").append(productId).append(",'").append(SQLHelper.escape(customData)).append("')").toString()
		);
	}
	
	/** Deletes a giftinfo database relation. */
	public static void deleteGiftInfo(int itemId) {
		ObraRix.getInstance().getDb().execute(new StringBuilder("DELETE FROM item_giftinfo WHERE item_id=")
			.append(itemId).toString()
		);
	}
	
	/** Gets giftinfo from the database, optionally removing the entry from the database if found. */
	public static GiftInfo getGiftInfoForItem(int itemId, boolean delete) {
		DatabaseResult result = ObraRix.getInstance().getDb().query(new StringBuilder("SELECT * FROM item_giftinfo WHERE item_id=")
			.append(itemId).toString()
		);
		GiftInfo info;
		// Only the first row is read; when there is none, the method returns null.
		if (result.row()) {
			info = new GiftInfo();
			info.itemId = result.getInt("item_id");
			info.productId = result.getInt("product_id");
			info.customData = result.getString("customdata");
		} else {
			info = null;
		}
		// The result is released before deleteGiftInfo runs its own statement.
		result.release();
		// A row is deleted only when one was found and the caller asked for deletion.
		if (info != null && delete) {
			deleteGiftInfo(itemId);
		}
		return info;
	}

}
