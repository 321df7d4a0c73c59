/*
 * Buys a rug as a gift for a user who is offline, then logs that user in to find the present box
 * in the inventory. The box is placed and opened into the rug. A second test checks that a gift to
 * an unknown name is refused and costs nothing.
 */
package ralritor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.obrarix.util.WireEncoding.encodeIntToStr;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.catalog.Catalog;
import org.obrarix.items.ItemManager;

public class GiftTest {

	/** Test input: the present box (188) and a rug (one can stand on it) for 5 credits. */
	@BeforeAll
	static void input() throws Exception {
		TestServer.start();
		TestServer.sql("INSERT IGNORE INTO itemdefinitions (id,sprite,sprite_id,height,behavior,name) VALUES (188,'present_gen',106,1,'S','Present'),(30802,'rug_stand',102,0,'SO','Rug')");
		TestServer.sql("INSERT IGNORE INTO catalog_pages (id,parent_id,name) VALUES (30801,-1,'Gift page')");
		TestServer.sql("INSERT IGNORE INTO catalog_products (id,page_id,name,definition_id,cost_credits) VALUES (30802,30801,'rug_stand',30802,5)");
		ItemManager.getInstance().reloadDefinitions();
		// Both reloads let the running server see the rows just inserted.
		Catalog.getInstance().reload();
	}

	@Test
	public void aGiftForAnOfflineUserIsInTheirInventoryAtNextLoginAndOpensIntoTheProduct() throws Exception {
		TestUser giver = TestServer.createUser("giver", 1), receiver = TestServer.createUser("recv", 1);
		int room = TestServer.createRoom(receiver.id, "gifts");
		try (TestClient client = TestServer.login(giver)) {
			client.send(3030, 30802);
			assertEquals(encodeIntToStr(30802) + "I", client.receive(622));
			client.send(472, 30801, 30802, "", receiver.name, "Happy day");
			// The 100 starting credits less the rug's price of 5.
			assertEquals("95.0\2", client.receive(6));
		}
		int box = Integer.parseInt(TestServer.queryStr("SELECT id FROM items WHERE definition_id=188 AND owner_id=" + receiver.id));
		// The result is not checked; the call only waits for the queued gift info row.
		TestServer.awaitQuery("SELECT COUNT(*) FROM item_giftinfo WHERE item_id=" + box, "1"); // a queued write
		try (TestClient client = TestServer.login(receiver)) {
			client.send(404);
			assertTrue(client.receive(140).contains("!Happy day\2"));
			client.enterRoom(room);
			// The placement string gives the box id, tile 5,3 and rotation 0.
			client.send(90, box + " 5 3 0");
			client.receive(93);
			client.send(78, box);
			assertEquals(encodeIntToStr(box), client.receive(219));
			// The opened box yields the rug's sprite id 102 and its name.
			assertEquals("s\2" + encodeIntToStr(102) + "rug_stand\2", client.receive(129));
		}
		// GROUP_CONCAT over all the receiver's items returns just 30802 only once the box is gone
		// and the rug alone remains.
		assertEquals("30802", TestServer.awaitQuery("SELECT GROUP_CONCAT(definition_id) FROM items WHERE owner_id=" + receiver.id, "30802"));
	}

	@Test
	public void aGiftToAnUnknownNameIsRefused() throws Exception {
		TestUser giver = TestServer.createUser("giver", 1);
		try (TestClient client = TestServer.login(giver)) {
			client.send(472, 30801, 30802, "", "nobody" + giver.name, "hi");
			assertEquals("Inobody" + giver.name + "\2", client.receive(76));
		}
		// The price was not taken, so the credits stay at the starting 100.
		assertEquals("100", TestServer.queryStr("SELECT credits FROM users WHERE id=" + giver.id));
	}
}
