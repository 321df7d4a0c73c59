/*
 * Answers a client's pet-name check with one status code computed from the requested name.
 */
package jalnevia;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.util.SecurityUtil;

public class CheckPetNameHandler implements SessionMessageHandler
{
	private static final int MAX_NAME_LENGTH = 15;

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		String name = request.readStr();

		response.init(36); // 0 good, 1 too long, 2 too short, 3 bad characters
		// The checks run in order, so length wins: a 20-character name with bad characters gets 1.
		// A name is valid (0) only if filtering leaves it unchanged.
		response.appendInt(name.length() > MAX_NAME_LENGTH ? 1 : name.isEmpty() ? 2 : SecurityUtil.filterStr(name).equals(name) ? 0 : 3);
		session.send(response);
	}
}
