/*
 * Checks that the list returned as message 436 after sending 370 shows each held achievement at
 * its next level and leaves out one already at its maximum.
 */
package teldavex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;

public class AchievementsTest {

	@Test
	public void achievementsAreListedAtTheirNextLevel() throws Exception {
		TestUser user = TestServer.createUser("achs", 1);
		TestServer.start();
		TestServer.sql("INSERT IGNORE INTO achievements(id,max_level,badge,badge_dynamiclevel) VALUES (9001,3,'ACH_Test',1),(9002,1,'ACH_Once',0)");
		TestServer.sql("INSERT INTO user_achievements(user_id,achievement_id,level) VALUES (" + user.id + ",9001,1),(" + user.id + ",9002,1)");
		AchievementManager.getInstance().reload();
		try (TestClient client = TestServer.login(user)) {
			client.send(370);
			String list = client.receive(436);
			// 9001 is held at level 1 of 3, so its badge is expected with 2 appended; 9002 is held
			// at 1 of 1 and has no next level.
			assertTrue(list.contains("ACH_Test2\2"), list);
			assertFalse(list.contains("ACH_Once"), list);
		}
	}
}
