/*
 * Checks profile changes: subscription 26, figure and gender 44, motto 484 and respect 371, plus a
 * request 319 that is answered only with a notice. A bad figure is refused, and the answer repeats
 * the unchanged default look.
 */
package org.obrarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.obrarix.TestServer.TestUser;
import org.obrarix.util.WireEncoding;

public class ProfileTest {
	/**
	 * The default look given to test users, which LoginTest also expects.
	 */
	private static final String FIGURE = "hd-180-1.ch-210-66.lg-270-82";

	@Test
	public void playerChangesLookAndMottoAndGivesRespect() throws Exception {
		TestUser user = TestServer.createUser("prof", 1), other = TestServer.createUser("prof", 1);
		int room = TestServer.createRoom(user.id, "profile");
		try (TestClient client = TestServer.login(user); TestClient otherClient = TestServer.login(other)) {
			client.send(26, "club_habbo");
			assertEquals("club_habbo\2HHH", client.receive(7));
			client.send(44, "F", "hd-600-1.ch-630-62.lg-695-62");
			assertEquals("Mhd-600-1.ch-630-62.lg-695-62\2F\2motto of " + user.name + "\2", client.receive(266));
			client.send(484, "new motto");
			assertEquals("Mnew motto\2", client.receive(484));
			// CONCAT_WS joins gender, figure and motto with spaces so one comparison covers all
			// three.
			assertEquals("F hd-600-1.ch-630-62.lg-695-62 new motto", TestServer.awaitQuery("SELECT CONCAT_WS(' ',gender,figure,motto) FROM users WHERE id="
					+ user.id, "F hd-600-1.ch-630-62.lg-695-62 new motto"));
			client.enterRoom(room);
			otherClient.enterRoom(room);
			client.send(371, other.id);
			// The respected user gets 440 with their own id, and the stored count becomes 1 after
			// logout.
			assertEquals(WireEncoding.encodeIntToStr(other.id) + "I", otherClient.receive(440));
			client.send(319, other.id);
			assertEquals("Not implemented in this build of ObraRix.\2\2", client.receive(161));
		}
		assertEquals("1", TestServer.awaitQuery("SELECT respect FROM users WHERE id=" + other.id, "1"));
	}

	@Test
	public void badFigureIsRefused() throws Exception {
		TestUser user = TestServer.createUser("prof", 1);
		try (TestClient client = TestServer.login(user)) {
			client.send(44, "F", "hd-180-1.xx-99");
			// The figure with part xx-99 is refused, so 266 repeats FIGURE, gender M and the old
			// motto.
			assertEquals("M" + FIGURE + "\2M\2motto of " + user.name + "\2", client.receive(266));
		}
	}
}
