/*
 * Chat command that alerts the moderator's current room: handle passes the caller's user id, the
 * id of the room the session is in, and the first argument as the text to
 * ModerationCenter.issueRoomAlert.
 */
package calrizo.chatcmds;

import calrizo.ModerationCenter;

import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.sessions.Session;
import org.obrarix.util.GameError;

public class RoomAlertCommandHandler implements ChatCommandHandler {
	@Override
	public String getDescription() {
		return "Alerts the current room with message %";
	}
	
	@Override
	public String getRequiredRight() {
		return "fuse_roomalert";
	}
	
	@Override
	public String[] getSyntax() {
		return new String[] { "message" };
	}

	@Override
	public void handle(Session session, String[] args) throws GameError {
		ModerationCenter.getInstance().issueRoomAlert(session.getUser().id,
			session.getRoomInstance().getInfo().id, args[0]);
	}
}
