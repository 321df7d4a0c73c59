/*
 * Sent as the hour and minute of the timestamp in the JVM's local time zone, then user id,
 * username and text. roomId is not sent, and username is set only when an entry is read back.
 */
package norsaza;

import java.util.Date;

import org.obrarix.sessions.messages.SerializableObject;
import org.obrarix.sessions.messages.ServerMessage;

/**
 * A line of chat said in a room.
 */
public final class ChatlogEntry implements SerializableObject
{
	public Date timestamp;
	public int userId;
	public String username;
	public int roomId;
	public String text;

	@Override
	public void serialize(ServerMessage msg)
	{
		msg.appendInt(timestamp.getHours());
		msg.appendInt(timestamp.getMinutes());
		msg.appendInt(userId);
		msg.appendStr(username);
		msg.appendStr(text);
	}
}
