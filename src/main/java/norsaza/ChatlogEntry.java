package norsaza;

import java.util.Date;

/**
 * A line of chat said in a room.
 */
public final class ChatlogEntry
{
	public Date timestamp;
	public int userId;
	public String username;
	public int roomId;
	public String text;
}
