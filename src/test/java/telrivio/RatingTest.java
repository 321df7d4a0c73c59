/*
 * Checks that a guest's room vote, sent as 261, is announced to the owner as 345 exactly once,
 * that repeats and the owner's own vote are ignored, and that this still holds after the guest
 * logs in again.
 */
package telrivio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.util.WireEncoding;

public class RatingTest {

	@Test
	public void ratingCountsOnceAcrossLoginsAndNotByTheOwner() throws Exception {
		TestUser owner = TestServer.createUser("rateowner", 1);
		TestUser guest = TestServer.createUser("rater", 1);
		int room = TestServer.createRoom(owner.id, "rating");
		try (TestClient a = TestServer.login(owner); TestClient b = TestServer.login(guest)) {
			a.enterRoom(room);
			b.enterRoom(room);
			b.send(261, 1);
			assertEquals(WireEncoding.encodeIntToStr(room) + WireEncoding.encodeIntToStr(1), a.receive(345));
			b.send(261, 1);
			a.send(261, 1);
			// Neither the guest's second vote nor the owner's vote may produce another 345 within
			// one second.
			assertNull(a.receive(345, 1000));
		}
		assertEquals("1", TestServer.awaitQuery("SELECT COUNT(*) FROM user_ratedrooms WHERE user_id=" + guest.id, "1"));
		try (TestClient b = TestServer.login(guest)) {
			b.send(391, room, "");
			b.send(390);
			b.send(126);
			assertEquals(WireEncoding.encodeIntToStr(1), b.receive(345)); // already rated: the rating, not -1
			b.send(261, 1);
			assertNull(b.receive(345, 1000));
		}
		// A single vote of 1 leaves the stored room rating at 1.
		assertEquals("1", TestServer.queryStr("SELECT rating FROM rooms WHERE id=" + room));
	}
}
