/*
 * Handles normal room chat. The text is filtered and tried as a chat command first; only when it
 * is not a command is onChat fired and the text spoken with the shout flag off.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.util.ChatUtil;
import org.obrarix.util.SecurityUtil;

public class TalkHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		String text = SecurityUtil.filterStr(request.readStr());

		if (session.inRoom() && !ChatUtil.parseAndHandleCommand(session, text)) {
			Session.onChat.fire(session, text);

			session.getRoomInstance().chat(session.getRoomUser(), text, false);
		}
	}

}
