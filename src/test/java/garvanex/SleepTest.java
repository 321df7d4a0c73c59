package garvanex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;

public class SleepTest {

	@Test
	public void userStandingStillFallsAsleepAndWakesWhenWalking() throws Exception {
		TestServer.start();
		TestUser user = TestServer.createUser("sleeper", 1);
		int roomId = TestServer.createRoom(user.id, "Bedroom");
		try (TestClient client = TestServer.login(user)) {
			client.enterRoom(roomId);
			assertEquals("HI", client.receive(486)); // virtual id 0, asleep
			client.send(75, 5, 3);
			assertEquals("HH", client.receive(486));
		}
	}
}
