package org.obrarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestServer.TestUser;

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
	public void wrongTicketEndsTheConnection() throws Exception {
		TestServer.start();
		try (TestClient client = new TestClient(TestServer.port())) {
			client.send(415, "no such ticket");
			assertTrue(client.closedWithin(5000));
		}
	}
}
