/*
 * Checks a timed avatar effect. A stored, enabled effect 4 with total_duration 3 is worn with 372
 * and shown to the other user as 485. When it expires, the wearer gets 463 and the room gets a
 * second 485. After logout the user_effects row must be gone.
 */
package mod_effects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.util.WireEncoding;

public class EffectsTest {

	@Test
	public void wornEffectShowsForTheRoomAndExpiresWithNotice() throws Exception {
		TestUser wearer = TestServer.createUser("effects", 1);
		TestUser other = TestServer.createUser("effectseer", 1);
		// enabled_at is NOW(), so the duration counts from this insert.
		TestServer.sql("INSERT INTO user_effects(user_id,effect_id,total_duration,enabled,enabled_at) VALUES (" + wearer.id + ",4,3,1,NOW())");
		int room = TestServer.createRoom(wearer.id, "effects");
		try (TestClient a = TestServer.login(wearer); TestClient b = TestServer.login(other)) {
			a.enterRoom(room);
			b.enterRoom(room);
			a.send(372, 4);
			assertTrue(b.receive(485).endsWith(WireEncoding.encodeIntToStr(4)));
			assertEquals(WireEncoding.encodeIntToStr(4), a.receive(463));
			// This second 485 follows the expiry and no longer ends with the effect id.
			assertTrue(b.receive(485).endsWith("M"));
		}
		assertEquals("0", TestServer.awaitQuery("SELECT COUNT(*) FROM user_effects WHERE user_id=" + wearer.id, "0"));
	}
}
