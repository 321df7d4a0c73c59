/*
 * Replies with a fixed SessionParams message and reads nothing from the request.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class SendSessionParamsHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		response.init(EServerMessage.SessionParams);
		// The message is a flat sequence of values with no field names, so reordering, removing or
		// inserting an append shifts every field after it.
		response.appendInt(9);
		response.appendInt(0);

		response.appendInt(0);
		response.appendInt(1);

		response.appendInt(1);
		response.appendInt(3);

		response.appendInt(0);
		response.appendInt(2);

		response.appendInt(1);
		response.appendInt(4);

		response.appendInt(0);
		response.appendInt(5);

		// The pattern orders day, month, then year, separated by dashes.
		response.appendStr("dd-MM-yyyy"); // Date format
		response.appendInt(7);

		response.appendBool(false);
		response.appendInt(8);

		response.appendStr("/client"); // Client URL
		response.appendInt(9);

		response.appendBool(false);
		session.send(response);
	}

}
