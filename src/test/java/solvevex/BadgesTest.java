/*
 * Gives a user three badges and wears two of them through message 158. It checks that the wearer
 * and another user in the room see the same list, that two worn rows are stored, and that the list
 * comes back at the next login.
 */
package solvevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.util.WireEncoding;

public class BadgesTest {

	@Test
	public void twoOfThreeBadgesWornAreSeenByAnotherAndKept() throws Exception {
		TestUser owner = TestServer.createUser("badges", 1);
		TestUser other = TestServer.createUser("badgeseer", 1);
		TestServer.sql("INSERT INTO user_badges(user_id,badge) VALUES (" + owner.id + ",'B1'),(" + owner.id + ",'B2'),(" + owner.id + ",'B3')");
		int room = TestServer.createRoom(owner.id, "badges");
		// The worn list: the leading 2, then each slot number with its badge code.
		String worn = vl(2) + vl(1) + "B1\2" + vl(2) + "B3\2";
		try (TestClient a = TestServer.login(owner); TestClient b = TestServer.login(other)) {
			a.enterRoom(room);
			b.enterRoom(room);
			// NOTMINE is not among the user's badges and is left out of the worn list.
			a.send(158, 1, "B1", 2, "B3", 3, "NOTMINE");
			assertEquals(vl(owner.id) + worn, a.receive(228));
			b.send(159, owner.id);
			assertEquals(vl(owner.id) + worn, b.receive(228));
		}
		assertEquals("2", TestServer.awaitQuery("SELECT COUNT(*) FROM user_badges_worn WHERE user_id=" + owner.id, "2"));
		try (TestClient a = TestServer.login(owner)) {
			a.send(157);
			// The reply ends with the last owned badge B3 and then the worn list.
			assertTrue(a.receive(229).endsWith("B3\2" + worn));
		}
	}

	private static String vl(int value) {
		return WireEncoding.encodeIntToStr(value);
	}
}
