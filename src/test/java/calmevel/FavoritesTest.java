/*
 * Checks favourite rooms end to end. Adding a favourite is confirmed, adding an id with no room
 * draws an error, the favourite is stored and listed at the next login, and removing it clears the
 * row.
 */
package calmevel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.util.WireEncoding;

public class FavoritesTest {

	@Test
	public void favouriteAddedListedAtNextLoginAndRemoved() throws Exception {
		TestUser user = TestServer.createUser("favs", 1);
		int room = TestServer.createRoom(user.id, "favs");
		String roomId = WireEncoding.encodeIntToStr(room);
		try (TestClient client = TestServer.login(user)) {
			client.send(19, room);
			assertEquals(roomId + "I", client.receive(459));
			// room + 100000 names no created room, so message 33 answers with error -9001.
			client.send(19, room + 100000);
			assertEquals(WireEncoding.encodeIntToStr(-9001), client.receive(33));
		}
		// Waits for the stored favourite row before logging in again.
		TestServer.awaitQuery("SELECT COUNT(*) FROM user_favoriterooms WHERE user_id=" + user.id, "1");
		try (TestClient client = TestServer.login(user)) {
			// Message 458 at login holds 30 and the count 1, then the single room id.
			assertEquals(WireEncoding.encodeIntToStr(30) + WireEncoding.encodeIntToStr(1) + roomId, client.receive(458));
			client.send(20, room);
			assertEquals(roomId + "H", client.receive(459));
		}
		assertEquals("0", TestServer.awaitQuery("SELECT COUNT(*) FROM user_favoriterooms WHERE user_id=" + user.id, "0"));
	}
}
