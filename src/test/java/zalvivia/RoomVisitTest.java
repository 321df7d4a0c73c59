/*
 * Checks that after two rooms are entered a second apart, the list returned as 451 for 436 names
 * the later room first.
 */
package zalvivia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;

public class RoomVisitTest {

	@Test
	public void recentRoomsListTheLastVisitedFirst() throws Exception {
		TestServer.start();
		TestUser user = TestServer.createUser("visitor", 1);
		int first = TestServer.createRoom(user.id, "First visit");
		int second = TestServer.createRoom(user.id, "Second visit");
		try (TestClient client = TestServer.login(user)) {
			client.enterRoom(first);
			Thread.sleep(1100); // entries are stored to the second
			client.enterRoom(second);
			// Waits until both visits are stored, so the list request cannot run before the second
			// one is written.
			assertEquals("2", TestServer.awaitQuery("SELECT COUNT(*) FROM user_roomvisits WHERE user_id=" + user.id, "2"));
			client.send(436);
			String rooms = client.receive(451);
			// indexOf returns -1 when the text is absent, so the first check also makes sure
			// Second visit is present.
			assertTrue(rooms.indexOf("Second visit") >= 0 && rooms.indexOf("Second visit") < rooms.indexOf("First visit"), rooms);
		}
	}
}
