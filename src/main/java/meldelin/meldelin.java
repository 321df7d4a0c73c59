/*
 * Keeps server statistics in the system_monitor table. On load it zeroes every room's users_now
 * and seeds an in-memory peak from the stored one. On each pulse it writes authed sessions, room
 * instances, memory, database connections and the peak.
 */
package meldelin;

import org.obrarix.ObraRix;
import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.SessionManager;

@ModuleInfo(
	name = "meldelin",
	description = "Startup cleanup and periodically updating of server runtime stats in the database.",
	author = "Alex 'Sample'",
	url = "http://modules.example/meldelin/",
	version = "1.0.0",
	dependencies = {}
)
public final class meldelin extends Module
{
	// This value only ever rises. For example, a stored peak of 120 and a pulse seeing 150
	// sessions writes 150, and a later pulse seeing 90 still writes 150.
	private int peakOnlineUsers = 0;

	public meldelin()
	{
		enablePulseTimer(30);
	}

	@Override
	protected boolean onLoad()
	{
		ObraRix.getInstance().getDb().execute("UPDATE rooms SET users_now=0");
		peakOnlineUsers = ObraRix.getInstance().getDb().queryInt("SELECT onlineusers_peak FROM system_monitor");
		return true;
	}

	@Override
	protected void onPulse()
	{
		int onlineUsers = SessionManager.getInstance().authedSessions();
		int roomInstances = RoomManager.getInstance().instances();
		// totalMemory is the heap the JVM holds, not the part in use, here in kilobytes: 268435456
		// bytes gives 262144.
		long memUsage = Runtime.getRuntime().totalMemory() / 1024;
		int dbConns = ObraRix.getInstance().getDb().getConnMgr().count();

		if (onlineUsers > peakOnlineUsers)
		{
			peakOnlineUsers = onlineUsers;
		}

		ObraRix.getInstance().getDb().execute(
			new StringBuilder(
				"UPDATE system_monitor SET onlineusers=").append(onlineUsers).append(
				",onlineusers_peak=").append(peakOnlineUsers).append(
				",roominstances=").append(roomInstances).append(
				",memusage=").append(memUsage).append(
				",dbconnections=").append(dbConns).toString());
	}

	@Override
	public final String getStatusString()
    {
        return "running";
    }
}
