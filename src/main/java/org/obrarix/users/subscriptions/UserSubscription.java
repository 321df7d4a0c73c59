package org.obrarix.users.subscriptions;

/**
 * Represents an active subscription of a user.
 */
public final class UserSubscription {
    /** The type of this subscription. */
    public Subscription type;
    /** The timestamp of the time
     * this subscription was activated. */
    public long activatedAt;
    /** The timestamp of the time this subscription expires. */
    public long expiresAt;

    /**
     * Obtains how many days are left until this subscription expires,
     * rounded up.
     * @return total number of days left
     */
    public int getTotalDaysLeft() {
        // Example: 36 hours left is 1.5 days, giving 2. Once expired the result is zero or
        // negative; 1.5 days past gives -1.
        return (int) Math.ceil((expiresAt - System.currentTimeMillis()) / 1000.0 / 86_400.0);
    }

    /**
     * Obtain how many whole months of 31 days are left on this subscription,
     * not counting the current month.
     * @return number of months left
     */
    public int getMonthsLeft() {
        // Months are counted as 31 days each.
        int cMonthsLeft = this.getTotalDaysLeft() / 31;

        // The current month is not counted.
        return cMonthsLeft > 0 ? cMonthsLeft - 1 : cMonthsLeft;
    }

    /**
     * Obtains how many days are left beyond the whole months left.
     * @return number of days left in the current month.
     */
    public int getDaysInMonthLeft() {
        // Example: 70 days left gives 70 / 31 = 2, minus 1 = 1 month, so 70 - 31 = 39 days; the
        // result can exceed 31.
        return this.getTotalDaysLeft() - (this.getMonthsLeft() * 31);
    }
}
