/*
 * One shared instance takes lines from chat threads through queue, and a pulse empties them with
 * processQueue; the two meet only at the synchronized swap of the list. Read-back joins chatlogs
 * to users for the username, and all queries share one row reader.
 */
package norsaza;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

/**
 * Queues the lines of chat, writes them in bulk, and reads them back.
 */
public final class ChatlogManager
{
	private List<ChatlogEntry> queue = new ArrayList<ChatlogEntry>();
	
	private ChatlogManager() {
	}
	
	public synchronized void queue(int userId, int roomId, String text) {
		ChatlogEntry entry = new ChatlogEntry();
		entry.timestamp = new Date();
		entry.userId = userId;
		entry.roomId = roomId;
		entry.text = text;
		queue.add(entry);
	}
	
	/** Writes the queued lines in one insert. */
	public void processQueue() {
		List<ChatlogEntry> entries;
		synchronized (this) {
			// With nothing queued, returning here avoids an insert that has VALUES but no rows.
			// Swapping in a new list under the lock lets the insert run while chat keeps queuing.
			if (queue.isEmpty()) {
				return;
			}
			entries = queue;
			queue = new ArrayList<ChatlogEntry>();
		}
		
		StringBuilder sql = new StringBuilder("INSERT INTO chatlogs(timestamp,user_id,room_id,text) VALUES ");
		for (ChatlogEntry entry : entries) {
			// The first entry, found by identity, opens with "(" and each later one with ",(", so
			// two lines give VALUES ('<time>',5,9,'hi'),('<time>',6,9,'yo').
			sql.append(entry == entries.get(0) ? "('" : ",('")
				.append(SQLHelper.formatDate(entry.timestamp.getTime())).append("',")
				.append(entry.userId).append(",")
				.append(entry.roomId).append(",'")
				.append(SQLHelper.escape(entry.text)).append("')");
		}
		ObraRix.getInstance().getDb().execute(sql.toString());
	}
	
	/** Returns the lines said in a room between two times (epoch milliseconds), oldest first. */
	public List<ChatlogEntry> getChatlogsForRoom(int roomId, long from, long to) {
		// BETWEEN includes both ends, and the inner join drops lines whose user row is missing.
		return read(new StringBuilder(
			"SELECT c.*,u.username FROM chatlogs c JOIN users u ON u.id=c.user_id WHERE c.room_id=")
			.append(roomId)
			.append(" AND c.timestamp BETWEEN '").append(SQLHelper.formatDate(from))
			.append("' AND '").append(SQLHelper.formatDate(to))
			.append("' ORDER BY c.id")
			.toString()
		);
	}
	
	/** Returns the last lines a user said, oldest first. */
	public List<ChatlogEntry> getChatlogsForUser(int userId, int count) {
		// The inner query takes the newest count lines by id, and the outer query puts them back
		// oldest first. With ids 10 to 14 and count 3, the order 14,13,12 becomes 12,13,14. A
		// count of 0 gives an empty list.
		return read(new StringBuilder(
			"SELECT * FROM (SELECT c.*,u.username FROM chatlogs c JOIN users u ON u.id=c.user_id WHERE c.user_id=")
			.append(userId)
			.append(" ORDER BY c.id DESC LIMIT ").append(count)
			.append(") c ORDER BY c.id")
			.toString()
		);
	}
	
	private List<ChatlogEntry> read(String sql) {
		List<ChatlogEntry> entries = new ArrayList<ChatlogEntry>();
		DatabaseResult result = ObraRix.getInstance().getDb().query(sql);
		while (result.row()) {
			ChatlogEntry entry = new ChatlogEntry();
			entry.timestamp = new Date(result.getTime("timestamp"));
			entry.userId = result.getInt("user_id");
			entry.username = result.getString("username");
			entry.roomId = result.getInt("room_id");
			entry.text = result.getString("text");
			entries.add(entry);
		}
		result.release();
		return entries;
	}
	
	private static final ChatlogManager instance = new ChatlogManager();
	public static final ChatlogManager getInstance() {
		return instance;
	}
}
