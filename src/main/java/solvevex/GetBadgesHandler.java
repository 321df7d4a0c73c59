/*
 * Sends the session its own badge inventory: the count and names of all owned badges, then the
 * count of equipped badges followed by a slot number and badge name for each.
 */
package solvevex;

import java.util.Map;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetBadgesHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		BadgeInventory badges = session.get("badges");
		
		// Without a "badges" entry on the session, the handler returns before init, so the client
		// gets no reply at all.
		if(badges == null) {
			// TODO: This is really bad, needs correct handling.
			return;
		}
		
		response.init(EServerMessage.Badges);
		response.appendInt(badges.getBadges().size());
		for(String badge : badges.getBadges().keySet()) {
			response.appendStr(badge);
		}
		response.appendInt(badges.getEquipped().size());
		for(Map.Entry<Byte, String> badge : badges.getEquipped().entrySet()) {
			// The Byte slot key widens to int for appendInt.
			response.appendInt(badge.getKey());
			response.appendStr(badge.getValue());
		}
		
		session.send(response);
	}
}
