/*
 * Holds one call for help with its sender, reported user, moderator and room, and writes it into a
 * server message for the moderators' tool. The status codes are shared with the ticket store and
 * the database table.
 */
package calrizo;

import org.obrarix.sessions.messages.SerializableObject;
import org.obrarix.sessions.messages.ServerMessage;

/**
 * A player's call for help, as the moderators see it.
 */
public final class HelpTicket implements SerializableObject {
	/**
	 * Statuses up to PICKED count as pending: the ticket store loads only those, and drops a
	 * ticket from memory once its status passes PICKED.
	 */
	public static final int OPEN = 0, PICKED = 1, RESOLVED = 2, ABUSIVE = 3, INVALID = 4, DELETED = 5;
	
	public int			id;
	public int			status;
	public int			category;
	public int			senderId;
	public String		senderName;
	public int			reportedId;
	public String		reportedName;
	public int			moderatorId;
	public String		moderatorName;
	public String		message;
	public int			roomId;
	public String		roomName;
	/**
	 * Epoch milliseconds when the ticket was made; serialize turns it into an age against the
	 * current clock.
	 */
	public long			timestamp;
	
	@Override
	public void serialize(ServerMessage msg) {
		msg.appendInt(id);
		msg.appendInt(status == OPEN ? 1 : status == PICKED ? 2 : 0); // tab: open, picked, gone
		msg.appendInt(category);
		msg.appendInt(category);
		// The clamp stops a ticket older than about 24.8 days (2147483647 ms) from wrapping to a
		// negative int in the cast.
		msg.appendInt((int) Math.min(System.currentTimeMillis() - timestamp, Integer.MAX_VALUE)); // age in ms
		msg.appendInt(0); // priority
		msg.appendInt(senderId);
		msg.appendStr(senderName);
		msg.appendInt(reportedId);
		msg.appendStr(reportedName);
		msg.appendInt(moderatorId);
		msg.appendStr(moderatorName);
		msg.appendStr(message);
		msg.appendInt(roomId);
		msg.appendStr(roomName);
	}
}
