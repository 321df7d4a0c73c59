/*
 * Sends a constant reply under message id 620, built only from integers and independent of the
 * request or the user. Any change must keep the exact order of values.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetCataData2Handler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		response.init(620);

		response.appendInt(1);

		response.appendInt(1);
		// The 10, 7 and 11 written here and below each equal the number of integers that follow
		// before the next such value. Adding or removing a listed value therefore also means
		// changing that preceding number.
		response.appendInt(10);
		response.appendInt(3064);
		response.appendInt(3065);
		response.appendInt(3066);
		response.appendInt(3067);
		response.appendInt(3068);
		response.appendInt(3069);
		response.appendInt(3070);
		response.appendInt(3071);
		response.appendInt(3072);
		response.appendInt(3073);

		response.appendInt(7);

		response.appendInt(0);
		response.appendInt(1);
		response.appendInt(2);
		response.appendInt(3);
		response.appendInt(4);
		response.appendInt(5);
		response.appendInt(6);

		response.appendInt(11);

		response.appendInt(0);
		response.appendInt(1);
		response.appendInt(2);
		response.appendInt(3);
		response.appendInt(4);
		response.appendInt(5);
		response.appendInt(6);
		response.appendInt(7);
		response.appendInt(8);
		response.appendInt(9);
		response.appendInt(10);

		// A trailing constant closes the message after the third run of values.
		response.appendInt(1);

		session.send(response);
	}

}
