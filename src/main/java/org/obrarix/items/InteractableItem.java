package org.obrarix.items;

import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;

/**
 * An item which can be in use by a single room user at a time.
 */
public abstract class InteractableItem extends Item
{
    /**
     * Current room user which interacts with this item.
     */
    private RoomUser user;


    public InteractableItem()
    {
        this.user = null;
    }


    /**
     * An invalidated user is dropped here, so callers never get back a stale user.
     */
    public final boolean inUse()
    {
        // Clear the registered user if that user has been invalidated
        if (this.user == null)
            return false;

        if (this.user.invalidated())
        {
            this.user = null;
            return false;
        }

        return true;
    }

    public final RoomUser getUser()
    {
        return this.inUse() ? this.user : null;
    }


    /**
     * Register the user of this item, unlocking the movement of the previous user
     * and broadcasting the in-use state.
     */
    public final void setUser(RoomUser user)
    {
        // The previous user's movement is unlocked before being replaced, even when the same user
        // is set again.
        if (this.user != null)
            this.user.unlockMovement();

        this.user = user;
        // Temporary state only: it is broadcast to the room but not stored in customData or saved.
        this.setTemporaryState(user != null ? "1" : "0");
    }

    /**
     * Clear the current user.
     */
    public final void clearUser()
    {
        this.setUser(null);
    }


    @Override
    public boolean onPickup(Session session)
    {
        // Clears before the base handling so the last user's movement is unlocked and "0" is
        // broadcast.
        this.clearUser();
        return super.onPickup(session);
    }
}
