package prineno;

import org.obrarix.events.EventListener;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.util.SecurityUtil;

public class LoginHook implements EventListener
{
	/**
	 * Handles a user successful login event
	 * @param subject The session of the logged in user.
	 * @param args None.
	 * @return Whether or not the event should continue propagation.
	 */
	@Override
	public boolean handle(Object subject, Object args)
	{
		Session session = (Session) subject;
		// With no message configured, nothing is sent.
		String message = prineno.get().getConfigValue("message");

		if (message != null)
		{
			ServerMessage msg = new ServerMessage(810);
			msg.appendBool(true);
			msg.append("MESSAGE OF THE DAY\r\r");
			msg.appendStr(SecurityUtil.filterStr(message));
			session.send(msg);
		}

		// Always true, so the login event keeps propagating to other listeners.
		return true;
	}
}
