/*
 * Answers a balance request by calling the session's credit sender and then its pixel sender, and
 * never reads the request body.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetBalanceHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		session.sendCreditBalance();
		session.sendPixelBalance();
	}

}
