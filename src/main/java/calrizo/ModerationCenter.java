/*
 * Carries out moderators' actions on rooms and users (alerts, cautions, room locks and renames,
 * kicks, bans) and runs the call-for-help tickets, logging each action through the access control.
 * Pending tickets, open or picked, live in a map that loadTickets fills at startup and that stays
 * in step with the moderation_tickets table. Every status change goes through updateTicket, which
 * writes the row, drops closed tickets from the map and pushes the ticket to every online
 * moderator. User alerts and kicks pass through checkTarget, and bans through checkRole, which
 * refuse a target whose role level is above the issuer's. Bans, visits and history counts are read
 * from the database on each call.
 */
package calrizo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import zalvivia.RoomVisit;

import org.obrarix.ObraRix;
import org.obrarix.access.AccessControl;
import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionManager;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;
import org.obrarix.users.User;
import org.obrarix.users.UserManager;

/**
 * Takes the moderators' actions on rooms and users, and keeps the bans and the history of users.
 */
public final class ModerationCenter {
	/**
	 * Used as both the name and the description of a room flagged by performRoomAction.
	 */
	private static final String INAPPROPRIATE = "Inappropriate to the hotel management";
	
	/** The tickets that are not closed yet. */
	private final Map<Integer, HelpTicket> tickets = new ConcurrentHashMap<Integer, HelpTicket>();
	
	/**
	 * Private, so the static instance below is the only one.
	 */
	private ModerationCenter() {
	}
	
	/** Reads the open and picked tickets from the database. */
	public void loadTickets() {
		// LEFT JOINs let a ticket load even when its user or room row is missing, with a null
		// name; status <= PICKED selects OPEN (0) and PICKED (1).
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT t.*,s.username AS sender,r.username AS reported,m.username AS moderator,rooms.name AS room FROM moderation_tickets t"
			+ " LEFT JOIN users s ON s.id=t.sender_id LEFT JOIN users r ON r.id=t.reported_id LEFT JOIN users m ON m.id=t.moderator_id LEFT JOIN rooms ON rooms.id=t.room_id"
			+ " WHERE t.status<=" + HelpTicket.PICKED);
		while (result.row()) {
			HelpTicket ticket = new HelpTicket();
			ticket.id = result.getInt("id");
			ticket.status = result.getInt("status");
			ticket.category = result.getInt("category");
			ticket.senderId = result.getInt("sender_id");
			ticket.senderName = result.getString("sender");
			ticket.reportedId = result.getInt("reported_id");
			ticket.reportedName = result.getString("reported");
			ticket.moderatorId = result.getInt("moderator_id");
			ticket.moderatorName = result.getString("moderator");
			ticket.roomId = result.getInt("room_id");
			ticket.roomName = result.getString("room");
			ticket.message = result.getString("message");
			ticket.timestamp = result.getTime("timestamp");
			// Keyed by id, so loading twice replaces entries rather than adding copies.
			tickets.put(ticket.id, ticket);
		}
		result.release();
	}
	
	public List<ModerationBan> getActiveBansForUserId(int userId) {
		List<ModerationBan> bans = new ArrayList<ModerationBan>();
		// Every ban row of the user is read and filtered here by hasExpired; the list is empty
		// when none is active.
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM moderation_bans WHERE user_id=" + userId);
		while (result.row()) {
			ModerationBan ban = ModerationBan.parse(result);
			if (!ban.hasExpired()) {
				bans.add(ban);
			}
		}
		result.release();
		return bans;
	}
	
	public void issueRoomAlert(int issuerId, int roomId, String message) throws ModerationActionError {
		// A plain alert: no caution is logged for anyone.
		issueRoomAlert(issuerId, roomId, message, false);
	}
	
	/** Shows a notification to everyone in a loaded room; a caution is counted for each of them but the issuer. */
	public void issueRoomAlert(int issuerId, int roomId, String message, boolean caution) throws ModerationActionError {
		RoomInstance room = RoomManager.getInstance().getRoomInstance(roomId, false);
		// Only a room with a loaded instance can be alerted; otherwise this throws before anything
		// is sent or logged.
		if (room == null) {
			throw new ModerationActionError("Room #" + roomId + " does not exist or is empty.");
		}
		ServerMessage msg = new ServerMessage(EServerMessage.Notif);
		msg.appendStr(message);
		msg.appendStr("");
		room.broadcast(msg);
		// One roomalert entry is logged with the room id as its target, whether or not cautions
		// follow.
		AccessControl.getInstance().logUserAction(issuerId, roomId, "roomalert", message);
		for (RoomUser user : room.getAllUsers()) {
			// The issuer, if standing in the room, still sees the notification but gets no
			// caution.
			if (caution && user.getUser() != null && user.getUser().id != issuerId) { // a pet has no user
				AccessControl.getInstance().logUserAction(issuerId, user.getUser().id, "caution", message);
			}
		}
	}
	
	/** Locks a room with the doorbell, gives it an inappropriate-content name, and/or kicks everyone without mod rights. */
	public void performRoomAction(int issuerId, int roomId, boolean lock, boolean inappropriate, boolean kickUsers) throws ModerationActionError {
		RoomInstance instance = RoomManager.getInstance().getRoomInstance(roomId, false);
		// A loaded room's live info is changed, so the running room sees the new state and name;
		// otherwise the stored info is read.
		Room room = (instance != null ? instance.getInfo() : RoomManager.getInstance().getRoomInfo(roomId));
		if (room == null) {
			throw new ModerationActionError("Room does not exist.");
		}
		if (lock) {
			room.state = Room.STATE_DOORBELL;
		}
		if (inappropriate) {
			room.name = INAPPROPRIATE;
			room.description = INAPPROPRIATE;
			// The tags are replaced by a single empty tag.
			room.tags = new String[] { "" };
		}
		// Saved even when lock and inappropriate are both false.
		room.saveSettings();
		// Kicking needs a loaded instance; an unloaded room has no one in it to kick.
		if (kickUsers && instance != null) {
			for (RoomUser user : instance.getAllUsers()) {
				// Units without a session, such as pets, are skipped, and holders of fuse_mod stay
				// in the room.
				if (user.getSession() != null && !user.getUser().rights.contains("fuse_mod")) {
					user.getSession().kickFromRoom();
				}
			}
		}
		// For example, lock true, inappropriate false, kick true logs "lock true, inappropriate
		// false, kick true".
		AccessControl.getInstance().logUserAction(issuerId, roomId, "roomaction", String.format("lock %b, inappropriate %b, kick %b", lock, inappropriate, kickUsers));
	}
	
	public void issueUserAlert(int issuerId, int userId, String message, boolean caution) throws ModerationActionError {
		// A null session for an offline user goes on to alert, where checkTarget throws.
		alert(issuerId, SessionManager.getInstance().getSessionByUserId(userId), message, caution);
	}
	
	public void issueUserAlert(int issuerId, String username, String message, boolean caution) throws ModerationActionError {
		alert(issuerId, SessionManager.getInstance().getSessionByUsername(username), message, caution);
	}
	
	/** Takes a user out of their room with the message; the issuer may be null, then it is read by its id. */
	public void issueUserKick(int issuerId, User issuer, int userId, String message) throws ModerationActionError {
		// Passing the issuer object spares checkRole a lookup by id.
		kick(issuerId, issuer, SessionManager.getInstance().getSessionByUserId(userId), message);
	}
	
	public void issueUserKick(int issuerId, User issuer, String username, String message) throws ModerationActionError {
		kick(issuerId, issuer, SessionManager.getInstance().getSessionByUsername(username), message);
	}
	
	/** Bans a user for some hours, whether online or not, and disconnects them; the message is shown when they log in. */
	public void issueUserBan(User issuer, int userId, String message, int hours) throws ModerationActionError {
		// The target is read even when offline, so a ban works on users who are not connected.
		User target = UserManager.getInstance().getUserById(userId, true);
		if (target == null) {
			throw new ModerationActionError("The user does not exist.");
		}
		checkRole(issuer.id, issuer, target);
		// The L keeps the product in long: for example, 24 hours adds 86400000 ms, while in int
		// math 597 hours (2149200000 ms) would overflow.
		long nowTime = System.currentTimeMillis();
		// written at once, so that the user can't log in again in between
		ObraRix.getInstance().getDb().executeReturnKey("INSERT INTO moderation_bans(user_id,message,expires_at,issued_at,issued_by) VALUES ("
			+ userId + ",'" + SQLHelper.escape(message) + "','" + SQLHelper.formatDate(nowTime + hours * 3600000L) + "','"
			+ SQLHelper.formatDate(nowTime) + "'," + issuer.id + ")");
		// Disconnected only after the ban row is stored.
		Session session = SessionManager.getInstance().getSessionByUserId(userId);
		if (session != null) {
			SessionManager.getInstance().endSession(session.id, "banned");
		}
		AccessControl.getInstance().logUserAction(issuer.id, userId, "ban", message);
	}
	
	/** Stores a call for help and shows it to the moderators online; false when the sender has an open one already. */
	public boolean submitHelpTicket(Session sender, String message, int category, int reportedId) {
		// One open ticket per sender; a ticket already picked by a moderator does not block a new
		// one, since getPendingTicket matches only OPEN.
		if (getPendingTicket(sender.getUser().id) != null) {
			return false;
		}
		HelpTicket ticket = new HelpTicket();
		ticket.status = HelpTicket.OPEN;
		ticket.category = category;
		ticket.senderId = sender.getUser().id;
		ticket.senderName = sender.getUser().username;
		// An unknown reportedId, such as 0, leaves reportedId 0 and reportedName null.
		User reported = UserManager.getInstance().getUserById(reportedId, true);
		if (reported != null) {
			ticket.reportedId = reported.id;
			ticket.reportedName = reported.username;
		}
		// A sender outside any room leaves roomId 0 and roomName null.
		if (sender.inRoom()) {
			ticket.roomId = sender.getRoomInstance().getInfo().id;
			ticket.roomName = sender.getRoomInstance().getInfo().name;
		}
		ticket.message = message;
		ticket.timestamp = System.currentTimeMillis();
		// The id comes from the generated key, so the row must be inserted before the ticket can
		// be put in the map under that id.
		ticket.id = ObraRix.getInstance().getDb().executeReturnKey("INSERT INTO moderation_tickets(status,category,sender_id,reported_id,room_id,message,timestamp) VALUES (" + HelpTicket.OPEN + ","
			+ category + "," + ticket.senderId + "," + ticket.reportedId + "," + ticket.roomId + ",'" + SQLHelper.escape(message) + "','"
			+ SQLHelper.formatDate(ticket.timestamp) + "')");
		tickets.put(ticket.id, ticket);
		sendToModerators(ticket);
		return true;
	}
	
	/** Withdraws the open ticket of a user; false when there is none. */
	public boolean deletePendingTicket(int userId) {
		// Only an open ticket can be withdrawn; a picked one is left with its moderator.
		HelpTicket ticket = getPendingTicket(userId);
		if (ticket == null) {
			return false;
		}
		// DELETED is above PICKED, so updateTicket also drops the ticket from the map.
		updateTicket(ticket, HelpTicket.DELETED);
		return true;
	}
	
	public HelpTicket getTicket(int ticketId) {
		// Only pending tickets are in the map; a closed or unknown id gives null.
		return tickets.get(ticketId);
	}
	
	public void pickTicket(User moderator, int ticketId) throws ModerationActionError {
		HelpTicket ticket = tickets.get(ticketId);
		if (ticket == null || ticket.status != HelpTicket.OPEN) {
			throw new ModerationActionError("Ticket #" + ticketId + " is not open.");
		}
		// Set before updateTicket so that its UPDATE writes this moderator_id.
		ticket.moderatorId = moderator.id;
		ticket.moderatorName = moderator.username;
		updateTicket(ticket, HelpTicket.PICKED);
	}
	
	public void releaseTicket(User moderator, int ticketId) throws ModerationActionError {
		// Throws unless this moderator holds the ticket.
		HelpTicket ticket = getPickedTicket(moderator, ticketId);
		// Written back as moderator_id 0, so the ticket is open to any moderator again.
		ticket.moderatorId = 0;
		ticket.moderatorName = null;
		updateTicket(ticket, HelpTicket.OPEN);
	}
	
	/** Closes a ticket as invalid (result 1), abusive (2) or resolved (3), and tells the caller. */
	public void closeTicket(User moderator, int ticketId, int result) throws ModerationActionError {
		HelpTicket ticket = getPickedTicket(moderator, ticketId);
		Session sender = SessionManager.getInstance().getSessionByUserId(ticket.senderId);
		if (sender != null) {
			ServerMessage msg = new ServerMessage(540);
			// Results 1 and 2 are sent as they are and any other value as 0; for example, result 3
			// or 7 sends 0 and closes the ticket as RESOLVED.
			msg.appendInt(result == 1 || result == 2 ? result : 0);
			sender.send(msg);
		}
		updateTicket(ticket, result == 1 ? HelpTicket.INVALID : result == 2 ? HelpTicket.ABUSIVE : HelpTicket.RESOLVED);
	}
	
	/** Shows the open tickets to a moderator who logs in. */
	public void sendOpenTickets(Session session) {
		// Users without fuse_mod receive nothing.
		if (session.getUser().rights.contains("fuse_mod")) {
			for (HelpTicket ticket : tickets.values()) {
				// Picked tickets are not sent at login, only open ones, each in its own message.
				if (ticket.status == HelpTicket.OPEN) {
					ServerMessage msg = new ServerMessage(530);
					msg.appendObject(ticket);
					session.send(msg);
				}
			}
		}
	}
	
	public UserModerationHistory getUserModerationHistory(int userId) {
		UserModerationHistory history = new UserModerationHistory();
		// Four counts in one query; cfhs counts all of the user's tickets whatever their status,
		// deleted ones included.
		DatabaseResult result = ObraRix.getInstance().getDb().query(
			"SELECT (SELECT COUNT(*) FROM moderation_tickets WHERE sender_id=" + userId + ") AS cfhs,"
			+ "(SELECT COUNT(*) FROM moderation_tickets WHERE status=" + HelpTicket.ABUSIVE + " AND sender_id=" + userId + ") AS abusive,"
			+ "(SELECT COUNT(*) FROM system_actionlog WHERE action='caution' AND target_id=" + userId + ") AS cautions,"
			+ "(SELECT COUNT(*) FROM moderation_bans WHERE user_id=" + userId + ") AS bans");
		// With no row, all counts stay 0.
		if (result.row()) {
			history.cfhs = result.getInt("cfhs");
			history.abusiveCfhs = result.getInt("abusive");
			history.cautions = result.getInt("cautions");
			history.bans = result.getInt("bans");
		}
		result.release();
		return history;
	}
	
	/** Returns the last 50 room visits of a user, the latest first. */
	public List<RoomVisit> getRoomVisitsForUser(int userId) {
		List<RoomVisit> visits = new ArrayList<RoomVisit>();
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT user_id,room_id,entry FROM user_roomvisits WHERE user_id=" + userId + " ORDER BY entry DESC LIMIT 50");
		while (result.row()) {
			RoomVisit visit = new RoomVisit();
			visit.userId = result.getInt("user_id");
			visit.roomId = result.getInt("room_id");
			// The stored time is wrapped as a Date for each visit.
			visit.entry = new Date(result.getTime("entry"));
			visits.add(visit);
		}
		result.release();
		return visits;
	}
	
	private void alert(int issuerId, Session target, String message, boolean caution) throws ModerationActionError {
		// The issuer is passed as null, so checkRole reads it by id.
		checkTarget(issuerId, null, target).sendNotif(message);
		// The caution flag only changes the name of the logged action; the user sees the same
		// notification.
		AccessControl.getInstance().logUserAction(issuerId, target.getUser().id, caution ? "caution" : "alert", message);
	}
	
	private void kick(int issuerId, User issuer, Session target, String message) throws ModerationActionError {
		checkTarget(issuerId, issuer, target).kickFromRoom(message);
		AccessControl.getInstance().logUserAction(issuerId, target.getUser().id, "kick", message);
	}
	
	/** Returns the target when it is online and its role is not above the issuer's. */
	private Session checkTarget(int issuerId, User issuer, Session target) throws ModerationActionError {
		// Every user action on an online target fails here first when the session lookup gave
		// null.
		if (target == null) {
			throw new ModerationActionError("The user is not online.");
		}
		checkRole(issuerId, issuer, target.getUser());
		return target;
	}
	
	/** Refuses a target whose role is above the issuer's; the issuer may be null, then it is read by its id. */
	private void checkRole(int issuerId, User issuer, User target) throws ModerationActionError {
		if (issuer == null) {
			// An unknown issuer id leaves issuer null and the action is refused.
			issuer = UserManager.getInstance().getUserById(issuerId, true);
		}
		// Equal levels pass: an issuer at level 3 may act on a target at level 3 but not on one at
		// level 4.
		if (issuer == null || target.role.level > issuer.role.level) {
			throw new ModerationActionError("You may not act on " + target.username + ".");
		}
	}
	
	private HelpTicket getPendingTicket(int userId) {
		// Scans all pending tickets and returns the first open one from this sender.
		for (HelpTicket ticket : tickets.values()) {
			if (ticket.senderId == userId && ticket.status == HelpTicket.OPEN) {
				return ticket;
			}
		}
		return null;
	}
	
	private HelpTicket getPickedTicket(User moderator, int ticketId) throws ModerationActionError {
		HelpTicket ticket = tickets.get(ticketId);
		// The ticket must be pending, picked and held by this moderator; any other case throws.
		if (ticket == null || ticket.status != HelpTicket.PICKED || ticket.moderatorId != moderator.id) {
			throw new ModerationActionError("You have not picked ticket #" + ticketId + ".");
		}
		return ticket;
	}
	
	/** Stores the ticket's new state and shows it to the moderators online; a closed ticket is forgotten. */
	private void updateTicket(HelpTicket ticket, int status) {
		// The status is set before sending, so the moderators see the new state; serialize shows
		// every closed status as 0.
		ticket.status = status;
		if (status > HelpTicket.PICKED) {
			tickets.remove(ticket.id);
		}
		// moderator_id is written on each change, so a release stores 0.
		ObraRix.getInstance().getDb().execute("UPDATE moderation_tickets SET status=" + status + ",moderator_id=" + ticket.moderatorId + " WHERE id=" + ticket.id);
		sendToModerators(ticket);
	}
	
	private void sendToModerators(HelpTicket ticket) {
		ServerMessage msg = new ServerMessage(530);
		msg.appendObject(ticket);
		// Serialized once, so every moderator gets the same bytes and the same ticket age.
		byte[] data = msg.getResult();
		for (Session session : SessionManager.getInstance().getAuthedSessions()) {
			if (session.getUser().rights.contains("fuse_mod")) {
				session.getConnection().send(data);
			}
		}
	}
	
	/**
	 * Built when the class loads; getInstance always returns this one object.
	 */
	private static final ModerationCenter instance = new ModerationCenter();
	public static final ModerationCenter getInstance() {
		return instance;
	}
}
