/*
 * Checks login in three ways. A normal login must give the profile and balance. A raw login
 * stream, split in the middle of a header and sent after a policy request, must still be read. A
 * bad ticket must end the connection.
 */
package org.obrarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.obrarix.TestServer.TestUser;
import org.obrarix.util.Base64Encoding;

public class LoginTest {

	@Test
	public void playerLogsInAndReadsProfileAndBalance() throws Exception {
		TestUser user = TestServer.createUser("login", 1);
		try (TestClient client = TestServer.login(user)) {
			client.send(7);
			String info = client.receive(5);
			assertTrue(info.contains(user.name + "\2hd-180-1.ch-210-66.lg-270-82\2M\2motto of " + user.name), info);
			client.send(8);
			assertEquals("100.0\2", client.receive(6));
		}
	}

	@Test
	public void loginIsReadAfterAPolicyRequestAndAcrossACutHeader() throws Exception {
		TestUser user = TestServer.createUser("login", 1);
		byte[] ticket = ("t-" + user.name).getBytes();
		ByteArrayOutputStream login = new ByteArrayOutputStream();
		// Each message has a 3-byte length and a 2-byte id; 206 has length 2, so it holds only its
		// id.
		login.write(Base64Encoding.encodeInt(2, 3));
		login.write(Base64Encoding.encodeInt(206, 2));
		// The login body is 2 id bytes, 2 length bytes and the ticket, so its length is 4 plus the
		// ticket length.
		login.write(Base64Encoding.encodeInt(4 + ticket.length, 3));
		login.write(Base64Encoding.encodeInt(415, 2));
		login.write(Base64Encoding.encodeInt(ticket.length, 2));
		login.write(ticket);
		byte[] bytes = login.toByteArray();
		try (TestClient client = new TestClient(TestServer.port())) {
			// The policy request ends with a zero byte, and the server must still read the login
			// that follows it.
			client.sendRaw("<policy-file-request/>\0".getBytes());
			// The pauses make it likely that each chunk reaches the server as a separate read.
			Thread.sleep(300);
			client.sendRaw(Arrays.copyOf(bytes, 7)); // 206 and two bytes of the next header
			Thread.sleep(300);
			client.sendRaw(Arrays.copyOfRange(bytes, 7, bytes.length));
			// Message 3 arriving shows that the split login was parsed.
			client.receive(3);
		}
	}

	@Test
	public void wrongTicketEndsTheConnection() throws Exception {
		TestServer.start();
		try (TestClient client = new TestClient(TestServer.port())) {
			client.send(415, "no such ticket");
			// closedWithin waits up to 5 s for the server to close the connection.
			assertTrue(client.closedWithin(5000));
		}
	}
}
