package org.obrarix.users;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.access.AccessControl;
import org.obrarix.access.UserRole;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;
import org.obrarix.users.subscriptions.UserSubscription;

/**
 * Represents a single user within a HABBO
 * community.
 */
public final class User {
    /** The unique identifier of this user. */
    public int id;
    /** The users username. */
    public String username;
    /** The real name of this user. */
    public String realName;
    /** This users role. */
    public UserRole role;
    /** Timestamp of when this user was registered. */
    public long registeredTime;
    /** Timestamp of when this user last was online. */
    public long lastOnlineTime;
    /** This users figure string. */
    public String figure;
    /** This users set gender. */
    public char gender;
    /** This users motto. */
    public String motto;
    /** This users credit value. */
    public int credits;
    /** This users pixel value. */
    public int pixels;
    /** The unique identifier of the room this user last set
     * as their home-room. */
    public int homeRoomId;
    /** How much respect this user has. */
    public int respect;
    /** How much respect this user has left to give today. */
    public int dailyRespectPoints;
    /** How much pet respect points this user has left to give today. */
    public int dailyPetRespectPoints;
    /** List of rights this user can perform. */
    public List<String> rights;
    /** Users special rights level. */
    public byte specialRightsLevel;
    /** Map of achievements of the user. Key is the
     * achievement ID, value is the level. */
    public Map<Integer, Integer> achievements;
    /** List of this users' active subscriptions. */
    public List<UserSubscription> subscriptions;
    /** List of unique identifiers of the rooms this user has already
     * rated. */
    public List<Integer> ratedRooms = new ArrayList<>(0);

    /**
     * Rebuild the rights list this user owns.
     *
     * The rights list always contains the "default" right,
     * followed by the rights of the user's role (if any) and
     * the rights of all of the user's subscriptions.
     *
     * This method also updates <code>specialRightsLevel</code>, which
     * is set to the highest special rights level among the user's
     * subscriptions, or 0 if there is none.
     */
    public void rebuildRightsList() {
        // A new list is built on each call so rights from a removed role or dropped subscription
        // do not linger. subscriptions must be set first; a null list throws NullPointerException
        // in the loop below.
        this.rights = new ArrayList<>();

        // Add default right
        this.rights.add("default");
        // Reset before the loop so the level only ever comes from the current subscriptions; with
        // none it stays 0.
        this.specialRightsLevel = 0;

        // If the role exists, add its rights
        if(this.role != null) {
            // A null role is allowed here and simply adds no rights.
            this.rights.addAll(this.role.rights);
        }

        // Now, add the rights of the subscriptions.
        for (UserSubscription sub : this.subscriptions) {
            // Keeps the running maximum, so the order of subscriptions does not change the result.
            if(sub.type.specialRightsLevel > this.specialRightsLevel) {
                this.specialRightsLevel = sub.type.specialRightsLevel;
            }

            // Rights are appended without removing duplicates; a right granted by both role and
            // subscription appears twice, which contains() checks tolerate.
            this.rights.addAll(sub.type.rights);
        }
    }

    /**
     * Find a subscription of a specific identifier.
     * @param subscriptionId id of the subscription
     * @return subscription if found, otherwise null.
     */
    public UserSubscription getSubscription(String subscriptionId) {
        // Returns the first match; ids are compared case-sensitively, and a null id finds nothing
        // rather than throwing.
        for(UserSubscription sub : this.subscriptions) {
            if(sub.type.id.equals(subscriptionId)) {
                return sub;
            }
        }
        return null;
    }


    /**
     * Save changed appearance to database.
     */
    public void saveAppearance() {
        // figure and motto are free text inside quotes, so they are escaped; gender is one char,
        // and parse only ever sets 'F' or 'M'.
        ObraRix.getInstance().getDb().execute(new StringBuilder("UPDATE users SET ").append("figure='").append(
                SQLHelper.escape(this.figure)).append("',gender='")
                .append(this.gender).append("',motto='")
                .append(SQLHelper.escape(this.motto)).append("' ")
                .append("WHERE id=").append(this.id)
                .toString());
    }

    /**
     * Save <code>credits</code> and <code>pixels</code>
     * instance values to the database.
     */
    public void saveCreditsAndPixels() {
        // Overwrites the stored values with the in-memory ones, so any change written to the row
        // since the last reload is replaced.
        ObraRix.getInstance().getDb().execute(new StringBuilder("UPDATE users SET ")
            .append("credits=").append(this.credits).append(",")
            .append("pixels=").append(this.pixels).append(" ")
            .append("WHERE id=").append(this.id)
            .toString());
    }

    /**
     * Reload credits and pixels values from the
     * database.
     */
    public void reloadCreditsAndPixels() {
        DatabaseResult result = ObraRix.getInstance().getDb().query(
                new StringBuilder("SELECT credits,pixels FROM users WHERE ")
                .append("id=").append(this.id).toString());
        // If no row has this id, the in-memory values are left as they were.
        if(result.row()) {
            this.credits = result.getInt("credits");
            this.pixels = result.getInt("pixels");
        }

        // free resources
        result.release();
    }

    /**
     * Saves miscellaneous variables to the
     * database.
     */
    public void saveMisc() {
        ObraRix.getInstance().getDb().execute(new StringBuilder("UPDATE users SET ")
                .append("homeroom_id=").append(this.homeRoomId).append(",")
                .append("respect=").append(this.respect).append(",")
                .append("daily_respect_points=").append(this.dailyRespectPoints).append(",")
                .append("daily_petrespect_points=").append(this.dailyPetRespectPoints).append(" ")
                .append("WHERE id=").append(this.id)
                .toString());
    }

    /**
     * Update lastOnline time in the db.
     */
    public void updateLastOnline() {
        // The in-memory time and the stored time come from the same clock reading, so they match.
        this.lastOnlineTime = System.currentTimeMillis();
        ObraRix.getInstance().getDb().execute(new StringBuilder("UPDATE users SET ")
                .append("lastonline='").append(SQLHelper.formatDate(this.lastOnlineTime))
                .append("' WHERE id=").append(this.id)
                .toString());
    }

    /**
     * Parse the current result-row as a user object.
     * @param row the database result row
     * @return initiated user object
     */
    public static User parse(DatabaseResult row) {
        User user = new User();
        user.id = row.getInt("id");
        user.username = row.getString("username");
        user.realName = row.getString("realname");
        user.role = AccessControl.getInstance().getUserRole(row.getInt("role_id"));
        user.registeredTime = row.getTime("registered");
        user.lastOnlineTime = row.getTime("lastonline");
        user.figure = row.getString("figure");
        // Only an exact upper-case "F" gives 'F'; "f", "M" or anything else gives 'M'.
        user.gender = row.getString("gender").equals("F") ?
                'F' : 'M'; // M is default
        user.motto = row.getString("motto");
        user.credits = row.getInt("credits");
        user.pixels = row.getInt("pixels");
        user.homeRoomId = row.getInt("homeroom_id");
        user.respect = row.getInt("respect");
        user.dailyRespectPoints = row.getInt("daily_respect_points");
        user.dailyPetRespectPoints = row.getInt("daily_petrespect_points");
        // rights, achievements and subscriptions are not filled here; subscriptions stays null, so
        // rebuildRightsList must wait until it is set.
        return user;
    }
}
