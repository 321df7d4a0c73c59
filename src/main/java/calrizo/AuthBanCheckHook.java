package calrizo;

import java.util.List;

import org.obrarix.events.EventListener;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.users.User;

/**
 * Listener where subject is the Session and args the User. Returning false stops further event
 * handling whenever any active ban exists.
 */
public class AuthBanCheckHook implements EventListener {
	@Override
	public boolean handle(Object subject, Object args) {
		Session session = (Session)subject;
		User user = (User)args;
		
		// Are there any bans for this user?
		List<ModerationBan> bans = ModerationCenter.getInstance()
			.getActiveBansForUserId(user.id);
		
		// No active bans, so handling continues.
		if (bans.isEmpty()) {
			return true;
		}
		
		// Send error message
		ModerationBan ban = bans.get(0); // only take the first ban
		
		ServerMessage msg = new ServerMessage(EServerMessage.UserBanned);
		msg.appendStr(ban.message);
		session.send(msg);
		
		// Do not let event handling proceed
		return false;
	}
}
