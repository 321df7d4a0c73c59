/*
 * Checks that the periodic pulse writes the number of online users, and whether any room instance
 * exists, into the system_monitor table.
 */
package meldelin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;

public class MonitorTest {

	@Test
	public void pulseWritesOnlineUsersAndRoomInstances() throws Exception {
		TestServer.start();
		TestUser owner = TestServer.createUser("monowner", 1);
		TestUser guest = TestServer.createUser("monguest", 1);
		int roomId = TestServer.createRoom(owner.id, "Monitored");
		try (TestClient ownerClient = TestServer.login(owner); TestClient guestClient = TestServer.login(guest)) {
			ownerClient.enterRoom(roomId);
			guestClient.enterRoom(roomId);
			// Zeroing both columns first means a match can only come from a pulse that ran after
			// both users entered.
			TestServer.sql("UPDATE system_monitor SET onlineusers=0,roominstances=0");
			String row = null;
			for (int i = 0; i < 7 && !"2,1".equals(row); i++) { // one pulse every 30 s
				// CONCAT turns roominstances>0 into 1 or 0, so the row reads "2,1" for two users
				// and at least one instance. The loop polls at most 7 times and stops as soon as
				// it sees that.
				row = TestServer.awaitQuery("SELECT CONCAT(onlineusers,',',roominstances>0) FROM system_monitor", "2,1");
			}
			assertEquals("2,1", row);
		}
	}
}
