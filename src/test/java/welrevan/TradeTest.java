/*
 * Drives two logged-in clients through a trade and checks item owners in the database afterwards.
 * openTrade creates fresh users, a room and one chair each, then has alice open the trade and
 * offer her chair; each test completes or ends it, and owners() waits for the expected owners.
 */
package welrevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.obrarix.util.WireEncoding.encodeIntToStr;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.items.ItemManager;

public class TradeTest {
	/**
	 * These are set by openTrade and read by owners(), so openTrade has to run first in each test.
	 */
	private TestUser alice, bob;
	private int a, b;

	/** Test input: a tradeable chair. */
	@BeforeAll
	static void input() throws Exception {
		TestServer.start();
		TestServer.sql("INSERT IGNORE INTO itemdefinitions (id,sprite,sprite_id,height,behavior,name) VALUES (30801,'chair_trade',101,1,'SC','Trade chair')");
		ItemManager.getInstance().reloadDefinitions();
	}

	/** Two users in one room, a chair each, and a trade opened by alice with bob (who entered first). */
	private TestClient[] openTrade() throws Exception {
		alice = TestServer.createUser("tra", 1);
		bob = TestServer.createUser("trb", 1);
		int room = TestServer.createRoom(alice.id, "trade");
		a = TestServer.sql("INSERT INTO items(definition_id,owner_id) VALUES (30801," + alice.id + ")");
		b = TestServer.sql("INSERT INTO items(definition_id,owner_id) VALUES (30801," + bob.id + ")");
		TestClient ca = TestServer.login(alice), cb = TestServer.login(bob);
		cb.enterRoom(room);
		ca.enterRoom(room);
		ca.send(71, 0);
		// When alice opens the trade, bob gets 104; after each offer, both sides get 108.
		cb.receive(104);
		ca.send(72, a);
		ca.receive(108);
		cb.receive(108);
		return new TestClient[] { ca, cb };
	}

	private String owners(String expected) throws Exception {
		// Rows are ordered by id and a was inserted before b, so a's owner comes first, e.g.
		// bob,alice after a swap.
		return TestServer.awaitQuery("SELECT GROUP_CONCAT(owner_id ORDER BY id) FROM items WHERE id IN (" + a + "," + b + ")", expected);
	}

	@Test
	public void aTradeOfAnItemEachWayCompletes() throws Exception {
		TestClient[] c = openTrade();
		try (TestClient ca = c[0]; TestClient cb = c[1]) {
			cb.send(72, b);
			ca.receive(108);
			ca.send(69);
			cb.send(69);
			ca.receive(111);
			ca.send(402);
			cb.send(402);
			ca.receive(112);
		}
		assertEquals(bob.id + "," + alice.id, owners(bob.id + "," + alice.id));
	}

	@Test
	public void aTradeStoppedHalfWayOrLeftLeavesBothInventories() throws Exception {
		TestClient[] c = openTrade();
		try (TestClient ca = c[0]; TestClient cb = c[1]) {
			ca.send(69);
			cb.send(70);
			assertEquals(encodeIntToStr(bob.id), ca.receive(110));
			// After bob's 70 has ended the trade, alice's 402 must change nothing; she then opens
			// a second trade, and bob offers his chair.
			ca.send(402);
			ca.send(71, 0);
			cb.receive(104);
			cb.send(72, b);
			ca.receive(108);
			cb.close(); // logging out ends the trade
			assertEquals(encodeIntToStr(bob.id), ca.receive(110));
			ca.send(404);
			// The 140 answer to 404 must begin with the encoded 1 followed by chair a's id.
			assertTrue(ca.receive(140).startsWith("S\2II" + encodeIntToStr(1) + encodeIntToStr(a)));
		}
		assertEquals(alice.id + "," + bob.id, owners(alice.id + "," + bob.id));
	}
}
