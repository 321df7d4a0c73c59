/*
 * Records room visits in user_roomvisits and reads them back as a list of recent rooms; the
 * constructor registers hooks for room enter and exit and a handler for message 436. logRoomEntry
 * inserts a row with the current time as entry. logRoomExit stamps the exit time on the newest
 * still-open row for that user and room.
 */
package zalvivia;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.rooms.Room;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

@ModuleInfo(
	name = "zalvivia",
	description = "Logs entry and exit of real users in rooms, with entry/exit timestamps.",
	version = "1.0.0",
	author = "Alex 'Modder'",
	url = "http://modules.example/zalvivia/",
	dependencies = {}
)
public final class zalvivia extends Module
{
	// Caps the visit rows read, not the rooms returned: 50 visits spread over two rooms yield two
	// rooms.
	private static final int MAX_LIST_SIZE = 50;
	
	public zalvivia() {
		getAutoLoader().msgHandler(436, new GetRecentRoomsHandler());
		
		getAutoLoader().eventListener(Session.onRoomEnter, new RoomEnterHook());
		getAutoLoader().eventListener(Session.onRoomExit, new RoomExitHook());
	}
	
	public static void logRoomEntry(int userId, int roomId) {
		ObraRix.getInstance().getDb().execute(new StringBuilder(
			"INSERT INTO user_roomvisits(user_id,room_id,entry) VALUES (")
			.append(userId)
			.append(",")
			.append(roomId)
			.append(",'")
			.append(SQLHelper.getDateTimeStr())
			.append("')")
			.toString()
		);
	}
	
	public static void logRoomExit(int userId, int roomId) {
		// ORDER BY entry DESC LIMIT 1 makes the update close only the newest visit without an
		// exit, so if two rows are open for the same room, only the later one gets the time.
		ObraRix.getInstance().getDb().execute(new StringBuilder(
			"UPDATE user_roomvisits SET `exit` = '")
			.append(SQLHelper.getDateTimeStr())
			.append("' WHERE user_id=")
			.append(userId)
			.append(" AND room_id=")
			.append(roomId)
			.append(" AND `exit` IS NULL ORDER BY entry DESC LIMIT 1")
			.toString()
		);
	}
	
	public static List<Room> getRecentGuestRoomsForUser(int userId) {
		List<Room> rooms = new ArrayList<>();
		List<Integer> exclude = new ArrayList<>();
		
		// The owner's name is aliased as owner next to the room columns r.*, and rows come newest
		// visit first; Room.parse is handed the result and reads the current row.
		DatabaseResult result = ObraRix.getInstance().getDb().query(new StringBuilder(
			"SELECT r.*,u.username AS owner,rv.entry ")
			.append("FROM user_roomvisits rv ") 
			.append("JOIN rooms r ON r.id = rv.room_id ")
			.append("JOIN users u ON u.id=r.owner_id ")
			.append("WHERE rv.user_id=")
			.append(userId)
			.append(" ")
			.append("ORDER BY rv.entry DESC ")
			.append("LIMIT ")
			.append(MAX_LIST_SIZE)
			.toString()
		);
		
		while (result.row()) {
			// The column id comes from r.*, since the other selected columns are named owner and
			// entry.
			int roomId = result.getInt("id");
			
			// A room visited several times appears once, at the place of its newest visit; for
			// example, visits A, B, A give A, B.
			if (!exclude.contains(roomId)) {
				rooms.add(Room.parse(result));
				exclude.add(roomId);
			}
		}
		
		// Runs after the loop because Room.parse reads the open rows. It closes them and hands the
		// connection back to the connection manager.
		result.release();
		
		return rooms;
	}
}
