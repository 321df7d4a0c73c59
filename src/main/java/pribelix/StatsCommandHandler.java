package pribelix;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadMXBean;

import org.obrarix.ObraRix;
import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionManager;
import org.obrarix.util.GameError;

public class StatsCommandHandler implements ChatCommandHandler
{
	@Override
	public String getDescription()
	{
		return "Shows some server stats";
	}

	@Override
	public String getRequiredRight()
	{
		return null; // no rights required
	}

	@Override
	public String[] getSyntax()
	{
		return null;
	}

	@Override
	public void handle(Session session, String[] args) throws GameError
	{
		Runtime runtime = Runtime.getRuntime();
		// The standard management beans supply the OS name, architecture and version, and the
		// thread counts.
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		ObraRix instance = ObraRix.getInstance();

		// calculate the uptime
		long uptime = System.currentTimeMillis() - instance.getStartTime(), days, hours, minutes, seconds;
	    // A day is 86,400,000 ms, an hour 3,600,000 and a minute 60,000; e.g. 90,061,000 ms gives
	    // 1 day, 1 hour, 1 minute and 1 second.
	    days = uptime / 86400000L;
	    hours = (uptime - days * 86400000L) / 3600000L;
	    minutes = (uptime - days * 86400000L - hours * 3600000L) / 60000L;
	    seconds = (uptime - days * 86400000L - hours * 3600000L - minutes * 60000L) / 1000L;

		StringBuilder notif = new StringBuilder();
		notif.append(instance.versionString());
		notif.append("\r");

		notif.append(String.format("Server uptime is %d day(s), %d hour(s), %d minute(s) and %d second(s).\r",
			days, hours, minutes, seconds));
		notif.append(String.format("There are %d user(s) online, and your session ID is #%d.\r",
			SessionManager.getInstance().authedSessions(), session.id));
		notif.append(String.format("There are %d room instance(s) loaded.\r\r",
			RoomManager.getInstance().instances()));
		notif.append(String.format("OS: %s %s (%s)\r", os.getName(), os.getArch(), os.getVersion()));
		notif.append(String.format("CPU cores: %d (active server threads: %d)\r",
			runtime.availableProcessors(), threads.getThreadCount() - threads.getDaemonThreadCount()));
		// totalMemory is the heap the JVM currently has reserved, not only the part in use.
		notif.append(String.format("JVM memory usage: %d KB\r\r", runtime.totalMemory() / 1024));

		notif.append("Type :about for more server information.");
		session.sendSystemNotif(notif.toString());
	}
}
