/*
 * Puts an exchange item, the definition with classdata 10, in its owner's room and cashes it in
 * with message 183. The new user's 100 credits become 110, the item row is deleted and the new
 * balance is stored.
 */
package peldemex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.items.ItemManager;

public class ExchangeTest {

	@Test
	public void anExchangeItemInTheOwnersRoomTurnsIntoCredits() throws Exception {
		TestServer.start();
		TestServer.sql("INSERT IGNORE INTO itemdefinitions (id,sprite,sprite_id,height,behavior,name,classdata) VALUES (30805,'CF_10_coin',105,1,'SN','Coin','10')");
		// Needed because the definition is inserted after the server has loaded its definitions.
		ItemManager.getInstance().reloadDefinitions();
		TestUser user = TestServer.createUser("exch", 1);
		int room = TestServer.createRoom(user.id, "exchange");
		int coin = TestServer.sql("INSERT INTO items(definition_id,owner_id,room_id,x,y) VALUES (30805," + user.id + "," + room + ",5,3)");
		try (TestClient client = TestServer.login(user)) {
			client.enterRoom(room);
			client.send(183, coin);
			client.receive(94);
			client.send(8);
			assertEquals("110.0\2", client.receive(6));
		}
		assertEquals("0", TestServer.awaitQuery("SELECT COUNT(*) FROM items WHERE id=" + coin, "0"));
		assertEquals("110", TestServer.awaitQuery("SELECT credits FROM users WHERE id=" + user.id, "110"));
	}
}
