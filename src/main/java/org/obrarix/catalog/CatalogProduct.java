/*
 * Describes one purchasable catalog entry. It is either an item product, with a resolved item
 * definition, or a non-item product without one. It also decides whether a given user can afford
 * and reach it.
 */
package org.obrarix.catalog;

import org.obrarix.items.ItemDefinition;
import org.obrarix.users.User;

public final class CatalogProduct {
    public int id;
    public int pageId;
    public CatalogPage page;
    public String name;
    public int itemDefinitionId;
    /**
     * Null for non-item products; Catalog.reload leaves it null only when itemDefinitionId is 0 or
     * less.
     */
    public ItemDefinition itemDefinition;
    public int itemAmount;
    public int costCredits;
    public int costPixels;
    public int costQuestPoints;
    
    public final boolean isItem() {
        return itemDefinition != null;
    }
    
    public final boolean isNonItem() {
        return !isItem();
    }
    
    public final char getType() {
        return isItem() ? itemDefinition.getType() : 'e';
    }
    
    /**
     * Each currency is compared on its own: 50 credits and 0 pixels fail a product costing 10
     * credits and 5 pixels. costQuestPoints is not checked.
     */
    public boolean isPurchasableBy(User user) {
        if (page == null || !page.isAccessibleTo(user)) return false;
        if (user.credits < costCredits || user.pixels < costPixels) return false;
        return true;
    }
}
