/*
 * Chat command that kicks a named user from a room: handle passes the caller's id, the caller's
 * User object, the target username and the message to ModerationCenter.issueUserKick.
 */
package calrizo.chatcmds;

import calrizo.ModerationCenter;

import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.sessions.Session;
import org.obrarix.util.GameError;

public class UserKickCommandHandler implements ChatCommandHandler {
	@Override
	public String getDescription() {
		return "Kicks user % from room, with optional message %";
	}
	
	@Override
	public String getRequiredRight() {
		return "fuse_kick";
	}
	
	@Override
	public String[] getSyntax() {
		// The dash marks the message as the optional argument named in the description.
		return new String[] { "username", "-message" };
	}

	@Override
	public void handle(Session session, String[] args) throws GameError {
		ModerationCenter.getInstance().issueUserKick(session.getUser().id,
			session.getUser(), args[0], args[1]);
	}
}
