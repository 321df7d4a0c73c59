/*
 * Checks that a user who stands still in a room is shown asleep through status message 486, and
 * that walking wakes them. The second test builds a flat 20 by 20 room so a long walk can show
 * that no sleep status arrives while the user is still moving.
 */
package garvanex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.rooms.RoomManager;

public class SleepTest {

	@Test
	public void userStandingStillFallsAsleepAndWakesWhenWalking() throws Exception {
		TestServer.start();
		TestUser user = TestServer.createUser("sleeper", 1);
		int roomId = TestServer.createRoom(user.id, "Bedroom");
		try (TestClient client = TestServer.login(user)) {
			client.enterRoom(roomId);
			assertEquals("HI", client.receive(486)); // virtual id 0, asleep
			// Walking to 5,3 must bring a new 486 with the awake value.
			client.send(75, 5, 3);
			assertEquals("HH", client.receive(486));
		}
	}

	@Test
	public void walkingUserFallsAsleepOnlyAfterStandingStill() throws Exception {
		TestServer.start();
		// The heightmap is 20 rows of twenty 0 characters joined with \r, with the door at 0,0.
		TestServer.sql("INSERT IGNORE INTO roommodels(name,door_x,door_y,heightmap) VALUES ('model_hall',0,0,'"
				+ String.join("\r", Collections.nCopies(20, "0".repeat(20))) + "')");
		RoomManager.getInstance().reloadModels();
		TestUser user = TestServer.createUser("walker", 1);
		int roomId = TestServer.createRoom(user.id, "Hall");
		// The room is switched to the new model in the database before anyone enters, so loading
		// uses it.
		TestServer.sql("UPDATE rooms SET model_name='model_hall' WHERE id=" + roomId);
		try (TestClient client = TestServer.login(user)) {
			client.enterRoom(roomId);
			// From the door at 0,0, the path to 19,19 is diagonal.
			client.send(75, 19, 19); // 19 steps, about 9 s
			// No 486 may arrive within 7 s while the walk is still going, and the sleep status
			// must then arrive within the next 10 s.
			assertNull(client.receive(486, 7000));
			assertEquals("HI", client.receive(486, 10000));
		}
	}
}
