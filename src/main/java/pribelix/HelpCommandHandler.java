/*
 * Chat command that lists the commands available for the caller's rights, each as a colon-prefixed
 * name, then tabs, then its description, and sends the list as a system notification.
 */
package pribelix;

import java.util.Map;

import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.sessions.Session;
import org.obrarix.util.ChatUtil;
import org.obrarix.util.GameError;

public class HelpCommandHandler implements ChatCommandHandler
{
	@Override
	public String getDescription()
	{
		return "Shows a list with your available chatcommands";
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
		notif.append("The following chatcommands are available for you:");
		notif.append("\r\r");
		// ChatUtil picks the commands from the user's rights; each map key is written after a
		// colon added here, and the handler supplies the description.
		for (Map.Entry<String, ChatCommandHandler> cmd : ChatUtil.getAvailableChatCommands(session.getUser().rights).entrySet())
		{
			notif.append(':');
			notif.append(cmd.getKey());
			notif.append("\t\t");
			notif.append(cmd.getValue().getDescription());
			notif.append("\r\r");
		}
		notif.append("End of command list.");
		session.sendSystemNotif(notif.toString());
	}
}
