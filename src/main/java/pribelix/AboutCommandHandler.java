package pribelix;

import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;
import org.obrarix.util.GameError;
import org.obrarix.util.SecurityUtil;

public class AboutCommandHandler implements ChatCommandHandler
{
	@Override
	public String getDescription()
	{
		return "Shows info about this build of ObraRix, installed modules, etc";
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
		StringBuilder notif = new StringBuilder();
		notif.append(ObraRix.getInstance().versionString());
		// A carriage return separates lines in the notification text.
		notif.append("\r");
		notif.append("Copyright (C) 2010-2011 - Example Author\r");
		notif.append("HABBO is a registered trademark of Sulake Corporation Oy.\r\r");
		notif.append("Loaded modules:\r");
		// Each module is listed by name, with its map value in parentheses when that value is not
		// null.
		for (Map.Entry<ModuleInfo, String> mod : ObraRix.getInstance().getModMgr().getLoadedModules().entrySet())
		{
			notif.append("* ");
			notif.append(mod.getKey().name());
			if (mod.getValue() != null)
			{
				notif.append(" (");
				// The module's value is passed through SecurityUtil.filterStr before it goes into
				// the notification.
				notif.append(SecurityUtil.filterStr(mod.getValue()));
				notif.append(')');
			}
			notif.append("\r");
		}
		// A blank line separates the module list from the closing hints.
		notif.append("\r");
		notif.append("Type :stats for system information.\r");
		notif.append("Visit www.obrarix.example for more information.");
		session.sendSystemNotif(notif.toString());
	}
}
