/*
 * Loads catalog pages and products from the database into two id-keyed maps and answers page,
 * product and purchase queries from them. reload reads all pages first, then links children to
 * parents in a second pass, then reads products, drops those whose item definition is missing and
 * attaches the rest to their pages. Both maps are built aside and swapped in at the end, so
 * lookups see the old catalog until the reload finishes. Charging is in billUser and item creation
 * is in purchaseItem; neither calls the other.
 */
package org.obrarix.catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.items.Item;
import org.obrarix.items.ItemManager;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.users.User;
import org.obrarix.users.UserManager;

public final class Catalog {
    private Map<Integer,CatalogPage> pages = Collections.emptyMap();
    private Map<Integer,CatalogProduct> products = Collections.emptyMap();
    
    private Catalog() {
    }
    
    public void reload() {
        Map<Integer,CatalogPage> tmpPages = new HashMap<Integer,CatalogPage>();
        Map<Integer,CatalogProduct> tmpProducts = new HashMap<Integer,CatalogProduct>();
        
        DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM catalog_pages ORDER BY ordernum ASC");
        while (result.row()) {
            CatalogPage page = new CatalogPage();
            
            page.id = result.getInt("id");
            page.parentId = result.getInt("parent_id");
            page.name = result.getString("name");
            page.requiredRight = result.getString("required_right");
            // A page with no required right gets "default", so CatalogPage.isVisibleTo then needs
            // the user to hold the right named "default".
            if (page.requiredRight == null || page.requiredRight.isEmpty()) page.requiredRight = "default";
            page.isEnabled = result.getBoolean("enabled");
            page.isComingSoon = result.getBoolean("coming_soon");
            page.iconColor = result.getInt("icon_color");
            page.iconImage = result.getInt("icon_image");
            page.layout = result.getString("layout");
            page.headlineImage = result.getString("headline_image");
            page.teaserImage = result.getString("teaser_image");
            page.specialImage = result.getString("special_image");
            page.text1 = result.getString("text1");
            page.text2 = result.getString("text2");
            page.details = result.getString("details");
            page.teaserText = result.getString("teaser_text");
            
            tmpPages.put(page.id, page);
        }
        
        result.release();
        
        // Linking runs after all pages are loaded, so a child works even when it comes before its
        // parent in ordernum. A page whose parent is missing stays in the map but belongs to no
        // parent. A page with parentId 0 is neither attached here nor listed by
        // getVisibleIndexPagesForUser, which takes only -1.
        for (CatalogPage page : tmpPages.values()) {
            if (page.parentId > 0) {
                CatalogPage parent = tmpPages.get(page.parentId);
                if (parent == null) {
                    Logger.getInstance().warning("Catalog", String.format("Page #%d is a child of page #%d, which is missing. Page not attached to parent.", page.id, page.parentId));
                    continue;
                }
                parent.pages.add(page);
            }
        }
        
        result = ObraRix.getInstance().getDb().query("SELECT * FROM catalog_products ORDER BY ordernum ASC");
        while (result.row()) {
            CatalogProduct product = new CatalogProduct();
            
            product.id = result.getInt("id");
            product.pageId = result.getInt("page_id");
            product.name = result.getString("name");
            product.itemDefinitionId = result.getInt("definition_id");
            product.itemAmount = result.getInt("amount");
            product.costCredits = result.getInt("cost_credits");
            product.costPixels = result.getInt("cost_pixels");
            product.costQuestPoints = result.getInt("cost_questpoints");
            
            // A null definition is accepted only when definition_id is 0 or less. Such a product
            // is a non-item product, whose getType gives 'e'.
            product.itemDefinition = ItemManager.getInstance().getDefinition(product.itemDefinitionId);
            if (product.itemDefinition == null && product.itemDefinitionId > 0) {
                Logger.getInstance().warning("Catalog", String.format("Product #%d ('%s') refers to the missing item definition #%d. Product ignored.", product.id, product.name, product.itemDefinitionId));
                // A skipped product never reaches tmpProducts, so getProduct returns null for its
                // id.
                continue;
            }
            
            // Products are added to page.products in result order, so each page's list follows
            // ordernum. A product whose page is missing is still stored, but its page stays null,
            // so isPurchasableBy always returns false for it.
            if (product.pageId > 0) {
                CatalogPage page = tmpPages.get(product.pageId);
                if (page == null) Logger.getInstance().warning("Catalog", String.format("Product #%d ('%s') is supposed to appear at page #%d, which is missing. Product not attached to page.", product.id, product.name, product.pageId));
                else {
                    product.page = page;
                    page.products.add(product);
                }
            }
            
            tmpProducts.put(product.id, product);
        }
        
        result.release();
        
        pages = Collections.unmodifiableMap(tmpPages);
        products = Collections.unmodifiableMap(tmpProducts);
        
        Logger.getInstance().info("Catalog", String.format("Reloaded %d pages and %d products.", pages(), products()));
    }
    
    public CatalogPage getPage(int pageId) {
        return pages.get(pageId);
    }
    
    public List<CatalogPage> getVisibleIndexPagesForUser(User user) {
        List<CatalogPage> visible = new ArrayList<CatalogPage>();
        // Returns top-level pages, those with parentId exactly -1, that are enabled and whose
        // right the user holds. The order follows HashMap iteration, not ordernum.
        for (CatalogPage page : pages.values()) if (page.parentId == -1 && page.isVisibleTo(user)) visible.add(page);
        return visible;
    }
    
    public int pages() {
        return pages.size();
    }
    
    public CatalogProduct getProduct(int productId) {
        return products.get(productId);
    }
    
    public int products() {
        return products.size();
    }
    
    /**
     * Does nothing if the user cannot buy the product, and the caller is not told. Quest points
     * are never deducted. Example: 100 credits and a product costing 25 credits and 0 pixels leave
     * 75 credits; only the credit balance is sent, and the credit transaction is logged.
     */
    public void billUser(Session session, CatalogProduct product) {
        if (product.isPurchasableBy(session.getUser())) {
            if (product.costCredits > 0) {
                session.getUser().credits -= product.costCredits;
                session.sendCreditBalance();
            }
            if (product.costPixels > 0) {
                session.getUser().pixels -= product.costPixels;
                session.sendPixelBalance();
            }
            
            // Saves both balances even when only one of them changed.
            session.getUser().saveCreditsAndPixels();

            if (product.costCredits > 0) UserManager.getInstance().logCreditTransaction(session.getUser().id, product.costCredits, "catalog product (#" + product.id + ")");
        }
    }
    
    /**
     * Creates and stores itemAmount items owned by user, but does not check isPurchasableBy or
     * charge the user; that is billUser's job. Returns null for a null or non-item product or for
     * rejected custom data. An itemAmount of 0 or less gives an empty list.
     */
    public List<Item> purchaseItem(CatalogProduct product, User user, String customData) {
        if (product == null || product.isNonItem()) return null;
        
        // A throwaway instance of the definition validates or rewrites the custom data once, and
        // every item made below shares the result.
        customData = product.itemDefinition.newInstance().processPurchaseCustomData(user, customData);
        
        // A null result is allowed and stored as is; only the ERROR_CUSTOMDATA sentinel stops the
        // purchase.
        if (customData != null && customData.equals(Item.ERROR_CUSTOMDATA)) {
            Logger.getInstance().warning("Catalog", String.format("Purchase of product #%d by user #%d failed, bad customdata.", product.id, user.id));
            return null;
        }
        
        List<Item> items = new ArrayList<Item>(1);
        
        for (int x=0; x<product.itemAmount; x++) {
            Item item = product.itemDefinition.newInstance();
            item.ownerId = user.id;
            item.customData = customData;
            ItemManager.getInstance().storeItem(item);
            items.add(item);
            
            // Runs after the item is stored and added, so with itemAmount 3 the first call sees a
            // list of one item and the last sees all three.
            item.onPurchase(customData, items);
        }
        
        return items;
    }
    
    private static final Catalog instance = new Catalog();
    public static final Catalog getInstance() {
        return instance;
    }
}
