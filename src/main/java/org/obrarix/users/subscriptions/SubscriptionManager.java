package org.obrarix.users.subscriptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

/**
 * This class manages loading and handling subscription-specific related tasks.
 */
public final class SubscriptionManager {
    /** Map containing all loaded subscriptions. */
    private Map<String, Subscription> types = Collections.emptyMap();

    /**
     * Reloads all subscription types.
     */
    public void reload() {
        // Built in a separate map and swapped in at the end, so readers see either the old set or
        // the complete new one. Before the first reload, every lookup returns null.
        Map<String, Subscription> tmpTypes = new HashMap<>(0);

        DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM subscriptions");
        while(result.row()) {
            Subscription sub = new Subscription();
            sub.id = result.getString("id");
            sub.name = result.getString("name");
            sub.pricePerMonth = result.getInt("price");
            // Read as a byte, so the level is limited to the byte range.
            sub.specialRightsLevel = result.getByte("specialrightslevel");

            // Load rights for this subscription
            DatabaseResult result2 = ObraRix.getInstance().getDb().query(
                    new StringBuilder("SELECT `right` FROM subscription_rights WHERE subscription_id='")
                            .append(SQLHelper.escape(sub.id)).append("'").toString());
            // Each subscription type costs two extra queries, one for rights and one for badges.
            while(result2.row()) {
                sub.rights.add(result2.getString("right"));
            }
            result2.release();

            // Load badges for this subscription
            result2 = ObraRix.getInstance().getDb().query(
                    new StringBuilder("SELECT badge FROM subscription_badges WHERE subscription_id='")
                            .append(SQLHelper.escape(sub.id)).append("'").toString());
            while(result2.row()) {
                sub.badges.add(result2.getString("badge"));
            }
            result2.release();

            // A later row with the same id replaces the earlier one in the map.
            tmpTypes.put(sub.id, sub);
            Logger.getInstance().info("SubscriptionMgr", String.format(
                    "Loaded '%s': %d right(s) and %d badge(s)",sub.id, sub.rights.size(), sub.badges.size()));
        }
        result.release();

        // Replacing the field swaps the whole map at once; UserSubscription objects made earlier
        // keep pointing at the old Subscription objects.
        this.types = Collections.unmodifiableMap(tmpTypes);
    }

    /**
     * Get all subscriptions this user has.
     * @param userId the unique identifier of this user
     * @return list of <code>UserSubscription</code> objects, possibly empty.
     */
    public List<UserSubscription> getSubscriptionsForUser(int userId) {
        List<UserSubscription> subs = new ArrayList<>(0);

        DatabaseResult result = ObraRix.getInstance().getDb().query(
                new StringBuilder("SELECT subscription_id,activated_at,expires_at FROM user_subscriptions")
                .append(" WHERE user_id=").append(userId).toString());
        while(result.row()) {
            UserSubscription sub = new UserSubscription();
            // Rows whose subscription_id is not among the loaded types are skipped, so the list
            // can be shorter than the number of rows. expires_at is not compared with the current
            // time here.
            sub.type = this.getSubscriptionType(result.getString("subscription_id"));
            if(sub.type == null) {
                continue;
            }
            sub.activatedAt = result.getTime("activated_at");
            sub.expiresAt = result.getTime("expires_at");
            subs.add(sub);
        }
        result.release();
        return subs;
    }

    /**
     * Get a <code>Subscription</code> type based on its unique identifier.
     * @param id unique identifier of subscription type
     * @return <code>Subscription</code> if present, otherwise <code>null</code>
     */
    public Subscription getSubscriptionType(String id) {
        return this.types.get(id);
    }

    /** The singular instance of this class. */
    private static final SubscriptionManager instance = new SubscriptionManager();

    /**
     * Access the singular instance of this class.
     * @return singular <code>SubscriptionManager</code> instance.
     */
    public static final SubscriptionManager getInstance() { return instance; }
}
