/*
 * Chat command that alerts a named user: handle takes the target username and the message from the
 * first two arguments, in the order getSyntax lists them. It passes both, with the caller's id and
 * a true flag, to ModerationCenter.issueUserAlert.
 */
package calrizo.chatcmds;

import calrizo.ModerationCenter;

import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.sessions.Session;
import org.obrarix.util.GameError;

public class UserAlertCommandHandler implements ChatCommandHandler {
	@Override
	public String getDescription() {
		return "Alerts user % with message %";
	}
	
	@Override
	public String getRequiredRight() {
		return "fuse_alert";
	}
	
	@Override
	public String[] getSyntax() {
		return new String[] { "username", "message" };
	}

	@Override
	public void handle(Session session, String[] args) throws GameError {
		// Read arguments
		String username = args[0];
		String message = args[1];
		
		ModerationCenter.getInstance().issueUserAlert(session.getUser().id, username, message, true);
	}
}
