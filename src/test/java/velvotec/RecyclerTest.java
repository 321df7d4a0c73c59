/*
 * Checks that sending 414 with a count and three item ids swaps three owned recyclable items for
 * one reward item, answered as 508 with the new item's id, and that a list with a non-recyclable
 * item or a repeated id is ignored.
 */
package velvotec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.obrarix.util.WireEncoding.encodeIntToStr;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.items.ItemManager;

public class RecyclerTest {

	@Test
	public void threeRecyclableItemsBecomeOneRewardItem() throws Exception {
		TestServer.start();
		TestServer.sql("INSERT IGNORE INTO itemdefinitions (id,sprite,sprite_id,height,behavior,name) VALUES (30801,'chair_trade',101,1,'SC','Trade chair'),"
				+ "(30803,'recycle_me',103,1,'SR','Recyclable'),(30804,'eco_reward',104,1,'S','Reward')");
		// Level 1 of recycler_rewards points at 30804, the item the test expects to receive.
		TestServer.sql("INSERT IGNORE INTO recycler_rewards (level,definition_id) VALUES (1,30804)");
		ItemManager.getInstance().reloadDefinitions();
		TestUser user = TestServer.createUser("recy", 1);
		int[] ids = new int[4];
		for (int i = 0; i < 4; i++) {
			// Since i < 3 picks 30803, ids[0] to ids[2] are recyclable and ids[3] is the chair.
			ids[i] = TestServer.sql("INSERT INTO items(definition_id,owner_id) VALUES (" + (i < 3 ? 30803 : 30801) + "," + user.id + ")");
		}
		try (TestClient client = TestServer.login(user)) {
			client.send(414, 3, ids[0], ids[1], ids[3]); // the chair is not recyclable: nothing happens
			client.send(414, 3, ids[0], ids[0], ids[1]); // one item twice: nothing happens
			client.send(414, 3, ids[0], ids[1], ids[2]);
			String answer = client.receive(508);
			assertEquals("I" + encodeIntToStr(Integer.parseInt(TestServer.queryStr("SELECT id FROM items WHERE definition_id=30804 AND owner_id=" + user.id))), answer);
		}
		// The three inputs are gone and the chair remains, so the owner ends with exactly 30801
		// and 30804.
		assertEquals("30801,30804", TestServer.awaitQuery("SELECT GROUP_CONCAT(definition_id ORDER BY definition_id) FROM items WHERE owner_id=" + user.id, "30801,30804"));
	}
}
