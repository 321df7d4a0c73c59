/*
 * Hooks the login event and message ids 435, 19 and 20 to listener and handler objects. Its static
 * helpers read, insert and delete rows of user_favoriterooms, where each row pairs a user id with
 * a room id.
 */
package calmevel;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;

@ModuleInfo(
	name = "calmevel",
	description = "Enables support for favourite rooms.",
	author = "Module Author",
	url = "http://modules.example/calmevel/",
	version = "1.0.0",
	dependencies = {}
)
public final class calmevel extends Module {
	
	public calmevel() {
		getAutoLoader().eventListener(Session.onLogin, new LoginHook());
		getAutoLoader().msgHandler(435, new GetFavoriteRoomsHandler());
		getAutoLoader().msgHandler(19, new AddFavoriteHandler());
		getAutoLoader().msgHandler(20, new RemoveFavoriteHandler());
	}
	
	// Collects every room_id row for the user in the order the database returns them, since the
	// query has no ORDER BY. A user with no rows gets an empty list, and the result is released
	// once all rows are read.
	public static List<Integer> getFavoriteRoomsForUser(int userId) {
		List<Integer> favorites = new ArrayList<Integer>();
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT room_id FROM user_favoriterooms WHERE user_id=" + userId);
		while (result.row()) {
			favorites.add(result.getInt("room_id"));
		}
		result.release();
		return favorites;
	}
	
	public static void addFavoriteRoomForUser(int userId, int roomId) {
		ObraRix.getInstance().getDb().execute("INSERT INTO user_favoriterooms(user_id,room_id) VALUES (" + userId + "," + roomId + ")");
	}
	
	public static void removeFavoriteRoomForUser(int userId, int roomId) {
		ObraRix.getInstance().getDb().execute("DELETE FROM user_favoriterooms WHERE user_id=" + userId + " AND room_id=" + roomId);
	}
	
}
