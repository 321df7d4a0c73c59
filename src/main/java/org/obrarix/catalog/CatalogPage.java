/*
 * Holds one catalog page's settings and texts as Catalog.reload fills them, plus the child pages
 * and products that reload attaches. Visibility and access checks work on these fields and the
 * user's rights.
 */
package org.obrarix.catalog;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.users.User;

public final class CatalogPage {
    public int id;
    public int parentId;
    public String name;
    public String requiredRight;
    public boolean isEnabled;
    public boolean isComingSoon;
    public int iconColor;
    public int iconImage;
    public String layout;
    public String headlineImage;
    public String teaserImage;
    public String specialImage;
    public String text1;
    public String text2;
    public String details;
    public String teaserText;
    
    /**
     * Child pages in the order Catalog.reload links them; it is empty for leaf pages.
     */
    public List<CatalogPage> pages = new ArrayList<CatalogPage>();
    public List<CatalogProduct> products = new ArrayList<CatalogProduct>();
    
    public boolean isVisibleTo(User user) {
        if (!isEnabled) return false;
        // After reload, requiredRight is never null or empty, because blank values become
        // "default".
        if (!user.rights.contains(requiredRight)) return false;
        return true;
    }
    
    /**
     * A coming-soon page can be listed for the user but not bought from, since
     * CatalogProduct.isPurchasableBy relies on this check.
     */
    public boolean isAccessibleTo(User user) {
        if (!isVisibleTo(user)) return false;
        if (isComingSoon) return false;
        return true;
    }
}
