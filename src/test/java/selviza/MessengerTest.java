/*
 * Runs the messenger between live clients. A friend request is sent, accepted, listed on both
 * sides and removed. A private message reaches a friend but not a stranger, and a request to a
 * user who blocks requests is refused. Friendships are counted in the database for both users at
 * once.
 */
package selviza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.util.WireEncoding;

public class MessengerTest {

	@Test
	public void friendshipIsRequestedAcceptedListedAndRemoved() throws Exception {
		TestServer.start();
		TestUser a = TestServer.createUser("ima", 1), b = TestServer.createUser("imb", 1);
		// The friendship is stored as one row per side, so a pair of friends counts 2.
		String pair = "SELECT COUNT(*) FROM messenger_friendships WHERE user_id IN (" + a.id + "," + b.id + ")";
		try (TestClient ca = TestServer.login(a); TestClient cb = TestServer.login(b)) {
			ca.send(39, b.name);
			cb.receive(132);
			cb.send(12);
			assertTrue(cb.receive(314).contains(a.name));
			// Accepts the request with a count of 1, then a's id.
			cb.send(37, 1, a.id);
			cb.send(12);
			assertTrue(cb.receive(12).contains(a.name));
			ca.send(12);
			assertTrue(ca.receive(12).contains(b.name));
			assertEquals("2", TestServer.awaitQuery(pair, "2"));

			ca.send(40, 1, b.id);
			ca.send(15);
			// After the removal, each side's update names the other user's id.
			assertEquals("HIM" + WireEncoding.encodeIntToStr(b.id), ca.receive(13));
			cb.send(15);
			assertEquals("HIM" + WireEncoding.encodeIntToStr(a.id), cb.receive(13));
			assertEquals("0", TestServer.awaitQuery(pair, "0"));
		}
	}

	@Test
	public void messageReachesAFriendAndIsRefusedToANonFriend() throws Exception {
		TestServer.start();
		TestUser a = TestServer.createUser("ima", 1), b = TestServer.createUser("imb", 1), c = TestServer.createUser("imc", 1);
		// Rows in both directions make a and b friends without the request flow.
		TestServer.sql("INSERT INTO messenger_friendships(user_id,friend_id) VALUES (" + a.id + "," + b.id + "),(" + b.id + "," + a.id + ")");
		try (TestClient ca = TestServer.login(a); TestClient cb = TestServer.login(b); TestClient cc = TestServer.login(c)) {
			ca.send(33, b.id, "hello there");
			assertEquals(WireEncoding.encodeIntToStr(a.id) + "hello there\2", cb.receive(134));
			ca.send(33, c.id, "hello there");
			// The sender gets 261 naming the stranger's id, and the stranger gets no 134 within
			// half a second.
			assertEquals("RA" + WireEncoding.encodeIntToStr(c.id), ca.receive(261));
			assertNull(cc.receive(134, 500));
		}
	}

	@Test
	public void requestToAUserWhoBlocksRequestsIsRefusedAndNotStored() throws Exception {
		TestServer.start();
		TestUser a = TestServer.createUser("ima", 1), b = TestServer.createUser("imb", 1);
		TestServer.sql("UPDATE users SET block_requests=1 WHERE id=" + b.id);
		try (TestClient ca = TestServer.login(a); TestClient cb = TestServer.login(b)) {
			ca.send(39, b.name);
			// The refusal carries the VL64 of the request message id 39 and of 3.
			assertEquals(WireEncoding.encodeIntToStr(39) + WireEncoding.encodeIntToStr(3), ca.receive(260));
			assertNull(cb.receive(132, 1500));
		}
		assertEquals("0", TestServer.queryStr("SELECT COUNT(*) FROM messenger_requests WHERE user_id=" + b.id));
	}
}
