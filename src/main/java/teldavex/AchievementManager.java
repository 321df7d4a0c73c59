/*
 * Keeps the achievement definitions from the achievements table in one shared instance, reads a
 * user's levels from user_achievements, and unlocks achievements for users. reload fills a local
 * map and only then replaces the field; before the first reload the map is empty, so every lookup
 * returns null. Unlocking writes the level row and adds the reward pixels to the user. When the
 * user has a live session, it also updates that session's cached levels and sends a notification.
 */
package teldavex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionManager;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLDatabase;
import org.obrarix.users.User;
import org.obrarix.users.UserManager;

public final class AchievementManager {
    /**
     * Starting with an empty map lets getAchievement and getAllAchievements run before the first
     * reload.
     */
    private Map<Integer, Achievement> achievements = Collections.emptyMap();

    private AchievementManager() {
    }

    public void reload() {
        Map<Integer, Achievement> tmpAchievements = new HashMap<Integer, Achievement>();

        DatabaseResult result = ObraRix.getInstance().getDb()
                .query("SELECT * FROM achievements");

        Achievement ach;
        while (result.row()) {
            ach = new Achievement();
            ach.id = result.getInt("id");
            ach.maxLevel = result.getInt("max_level");
            ach.badge = result.getString("badge");
            ach.badgeDynamicLevel = result.getBoolean("badge_dynamiclevel");
            ach.pixelsBase = result.getInt("pixels_base");
            ach.pixelsMultiplier = result.getFloat("pixels_multiplier");
            // Rows sharing an id overwrite earlier ones, so the last row read wins.
            tmpAchievements.put(ach.id, ach);
        }

        result.release();

        // The unmodifiable wrapper means the collection from getAllAchievements cannot be changed
        // by callers.
        achievements = Collections.unmodifiableMap(tmpAchievements);

        // achievements() is the map size, so the logged count is the number of distinct ids.
        Logger.getInstance().info("AchievementMgr",
                String.format("Reloaded %d achievements.", achievements()));
    }

    public Achievement getAchievement(int achievementId) {
        return achievements.get(achievementId);
    }

    public Collection<Achievement> getAllAchievements() {
        return achievements.values();
    }

    /**
     * Returns achievement id to level; a user with no rows gets an empty map.
     */
    public Map<Integer, Integer> getAchievementsForUser(int userId) {
        Map<Integer, Integer> achs = new HashMap<Integer, Integer>();

        DatabaseResult result = ObraRix.getInstance().getDb()
                .query("SELECT achievement_id,level FROM user_achievements WHERE user_id="
                        + userId);

        while (result.row()) {
            achs.put(result.getInt("achievement_id"), result.getInt("level"));
        }

        result.release();

        return achs;
    }

    public void unlockAchievementForUser(int userId, int achievementId) {
        unlockAchievementForUser(userId, achievementId, Achievement.START_LEVEL);
    }

    /**
     * Levels above the maximum are clamped: with maxLevel 3, a request for level 5 unlocks level
     * 3.
     */
    public void unlockAchievementForUser(int userId, int achievementId, int level) {
        User user = UserManager.getInstance().getUserById(userId, true);
        Achievement ach = getAchievement(achievementId);

        // An unknown user or achievement id ends the call before any database write.
        if (user == null || ach == null)
            return;

        if (level > ach.maxLevel)
            level = ach.maxLevel;

        // Queries
        int pixels = ach.getPixels(level);

        SQLDatabase db = ObraRix.getInstance().getDb();
        // Deleting before inserting leaves one row per user and achievement, replacing any earlier
        // level.
        db.execute("DELETE FROM user_achievements WHERE user_id=" + userId
                + " AND achievement_id=" + achievementId);
        db.execute("INSERT INTO user_achievements(user_id,achievement_id,level) VALUES ("
                + userId + "," + achievementId + "," + level + ")");

        // Update values locally
        user.pixels += pixels;
        // Pixels come from getPixels for the granted level, e.g. pixelsBase 10 and multiplier 2.5
        // at level 3 give (int)(10 + 7.5) = 17.
        user.saveCreditsAndPixels();

        // Send updates to client
        Session session = SessionManager.getInstance().getSessionByUserId(userId);
        if (session != null) {
            // This keeps the session's cached levels in step with the database, so
            // GetAchievementsHandler then offers the next level.
            session.getUser().achievements.put(achievementId, level);

            ServerMessage msg = new ServerMessage(EServerMessage.AchievementNotification);
            msg.appendInt(achievementId);
            msg.appendInt(level);
            msg.appendStr(ach.getBadge(level));
            // At START_LEVEL the previous-badge field is empty; otherwise it holds the badge for
            // level minus one, e.g. dynamic badge ACH at level 3 sends ACH3 and ACH2.
            if (level == Achievement.START_LEVEL) // TODO: How exactly do we need
                                                    // to handle this in the case of
                                                    // multiple levels added at
                                                    // once (a rare case)?
                msg.appendStr(""); // No previous level!
            else
                msg.appendStr(ach.getBadge(level - 1)); // Previous level
            session.send(msg);

            session.sendPixelsAddedNotif(pixels);
        }
    }

    public int achievements() {
        return achievements.size();
    }

    /**
     * The instance is created eagerly, so getInstance always returns this same object.
     */
    private static final AchievementManager instance = new AchievementManager();

    public static final AchievementManager getInstance() {
        return instance;
    }
}
