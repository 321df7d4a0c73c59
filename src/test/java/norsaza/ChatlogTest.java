/*
 * Checks the chat log. A line said in a room is written to the chatlogs table when the queue is
 * processed. It is then shown to a rank 2 moderator who asks for that room's log with 456.
 */
package norsaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;

public class ChatlogTest {

	@Test
	public void roomChatlogShowsTheLinesOnceWritten() throws Exception {
		TestServer.start();
		TestUser mod = TestServer.createUser("logmod", 2);
		TestUser player = TestServer.createUser("talker", 1);
		int roomId = TestServer.createRoom(player.id, "Chat room");
		try (TestClient modClient = TestServer.login(mod); TestClient playerClient = TestServer.login(player)) {
			playerClient.enterRoom(roomId);
			playerClient.send(52, "Logged line");
			// Waiting for the line to come back as 24 shows the line was handled before the queue
			// is processed.
			playerClient.receive(24);
			ChatlogManager.getInstance().processQueue(); // the module's pulse does it every 30 s
			assertEquals("Logged line", TestServer.awaitQuery("SELECT text FROM chatlogs WHERE user_id=" + player.id, "Logged line"));
			modClient.send(456, 0, roomId);
			String log = modClient.receive(535);
			// The log shows the speaker's name and the text, each closed by \2.
			assertTrue(log.contains(player.name + "\2Logged line\2"), log);
		}
	}
}
