package org.obrarix.users.subscriptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a subscription type.
 */
public final class Subscription {
    /** The unique identifier of this subscription. */
    public String id;
    /** Name of this subscription. */
    public String name;
    /** How expensive this subscription is per month. */
    public int pricePerMonth;
    /** The special rights level provided by this subscription. */
    public byte specialRightsLevel;
    /** List of all rights this subscription provides. */
    public List<String> rights = new ArrayList<>();
    /** List of all badges this subscription provides. */
    public List<String> badges = new ArrayList<>();
}
