/*
 * One user's stay in one room, with its entry and exit times.
 */
package zalvivia;

import java.util.Date;

public final class RoomVisit
{
	public int userId;
	public int roomId;
	public Date entry;
	public Date exit;
}
