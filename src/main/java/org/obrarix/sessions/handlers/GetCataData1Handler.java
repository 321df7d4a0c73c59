/*
 * Sends a fixed reply under message id 612 made of eight constant integers, ignoring the request.
 * The values carry no labels, so their order is the only thing that tells them apart.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetCataData1Handler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		response.init(612);

		response.appendInt(1);
		response.appendInt(1);
		response.appendInt(1);
		response.appendInt(5);
		response.appendInt(1);
		response.appendInt(10000);
		response.appendInt(48);
		response.appendInt(7);

		session.send(response);
	}

}
