/*
 * Checks a room event that the owner creates with 346 in category 3. A guest who enters sees it in
 * message 370 and in the category 3 list 451. Once the owner logs out, the event ends: the guest
 * receives 370 with -1, and the event drops out of the list. The nested try closes the owner's
 * client first while the guest stays connected.
 */
package melbevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;

public class RoomEventTest {

	@Test
	public void eventIsSeenOnEnteringAndInTheListAndEndsWithTheOwnersLogout() throws Exception {
		TestServer.start();
		TestUser owner = TestServer.createUser("evowner", 1);
		TestUser guest = TestServer.createUser("evguest", 1);
		int roomId = TestServer.createRoom(owner.id, "Event room");
		try (TestClient guestClient = TestServer.login(guest)) {
			try (TestClient ownerClient = TestServer.login(owner)) {
				ownerClient.enterRoom(roomId);
				ownerClient.send(346, 3, "Party " + owner.name, "come in", 0);
				// The owner's own 370 is read off before the guest enters.
				ownerClient.receive(370);

				guestClient.send(391, roomId, "");
				guestClient.send(390);
				guestClient.send(126);
				assertTrue(guestClient.receive(370).contains("Party " + owner.name));
				guestClient.send(439, "3");
				assertTrue(guestClient.receive(451).contains("Party " + owner.name));
			}
			// Closing the owner's client ends the event, and the guest is told with -1.
			assertEquals("-1\2", guestClient.receive(370));
			guestClient.send(439, "3");
			assertFalse(guestClient.receive(451).contains("Party " + owner.name));
		}
	}
}
