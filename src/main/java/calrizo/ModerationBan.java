/*
 * Holds one ban row from the database: parse copies each column into a public field, and the
 * predicates classify and time-check it. A ban may carry a user id, an IP, or both; a zero userId
 * means no user part and a null ip means no IP part.
 */
package calrizo;

import org.obrarix.sessions.messages.SerializableObject;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;

public final class ModerationBan implements SerializableObject {
	public int			id;
	public int			userId;
	public String		ip;
	public String		message;
	public long			expiresAt;
	public long			issuedAt;
	public int			issuedBy;
	public String		extraInfo;
	
	/**
	 * Describes a User ban row in the database.
	 */
	public ModerationBan() {
	}
	
	public boolean isUserBan() {
		return userId != 0;
	}
	
	public boolean isIpBan() {
		return ip != null;
	}
	
	/**
	 * Compared with System.currentTimeMillis, so expiresAt is read as epoch milliseconds; at the
	 * exact expiry instant the ban still counts as active.
	 */
	public boolean hasExpired() {
		return System.currentTimeMillis() > expiresAt;
	}
	
	@Override
	public void serialize(ServerMessage msg) {
	}
	
	public static ModerationBan parse(DatabaseResult row) {
		ModerationBan ban = new ModerationBan();
		ban.id = row.getInt("id");
		ban.userId = row.getInt("user_id");
		ban.ip = row.getString("ip");
		ban.message = row.getString("message");
		ban.expiresAt = row.getTime("expires_at");
		ban.issuedAt = row.getTime("issued_at");
		ban.issuedBy = row.getInt("issued_by");
		ban.extraInfo = row.getString("extra_info");
		return ban;
	}
}
