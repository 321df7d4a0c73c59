/*
 * Builds one user's badge list from the user_badges table plus the badges of each subscription
 * type, then the worn badges by slot from user_badges_worn. The getters hand out the live maps;
 * clearEquipped and equip change only memory until requireSave rewrites the user's worn rows from
 * the map.
 */
package solvevex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.obrarix.ObraRix;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLDatabase;
import org.obrarix.storage.SQLHelper;
import org.obrarix.users.User;
import org.obrarix.users.subscriptions.UserSubscription;

/**
 * The badges of a user (own ones and those of the subscriptions, the value tells which) and the badges worn, by slot.
 */
public final class BadgeInventory {
	private final int userId;
	/**
	 * False marks a badge from the table, true one granted only by a subscription.
	 */
	private final Map<String, Boolean> badges = new LinkedHashMap<String, Boolean>();
	private final Map<Byte, String> equipped = new TreeMap<Byte, String>();
	
	public BadgeInventory(User user) {
		this.userId = user.id;
		SQLDatabase db = ObraRix.getInstance().getDb();
		DatabaseResult result = db.query("SELECT badge FROM user_badges WHERE user_id=" + userId);
		while (result.row()) {
			badges.put(result.getString("badge"), false);
		}
		result.release();
		for (UserSubscription sub : user.subscriptions) {
			for (String badge : sub.type.badges) {
				// putIfAbsent keeps false for a badge that is both owned and granted.
				badges.putIfAbsent(badge, true);
			}
		}
		result = db.query("SELECT slot,badge FROM user_badges_worn WHERE user_id=" + userId);
		while (result.row()) {
			// A worn badge the user no longer has is skipped.
			if (badges.containsKey(result.getString("badge"))) {
				equipped.put(result.getByte("slot"), result.getString("badge"));
			}
		}
		result.release();
	}
	
	public Map<String, Boolean> getBadges() {
		return badges;
	}
	
	public Map<Byte, String> getEquipped() {
		return equipped;
	}
	
	public void clearEquipped() {
		equipped.clear();
	}
	
	public void equip(byte slot, String badge) {
		equipped.put(slot, badge);
	}
	
	/**
	 * Writes the worn badges to the database.
	 */
	public void requireSave() {
		SQLDatabase db = ObraRix.getInstance().getDb();
		// Deleting first means a slot dropped from the map also leaves the table.
		db.execute("DELETE FROM user_badges_worn WHERE user_id=" + userId);
		for (Map.Entry<Byte, String> badge : equipped.entrySet()) {
			db.execute("INSERT INTO user_badges_worn(user_id,slot,badge) VALUES (" + userId + "," + badge.getKey() + ",'"
					+ SQLHelper.escape(badge.getValue()) + "')");
		}
	}
}
