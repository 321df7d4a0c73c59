/*
 * Checks furniture handling. definitions adds a floor item, a wall item and a wallpaper, and
 * CatalogTest also calls it as setup; item writes a row straight into an inventory. The first test
 * goes through the inventory, floor and wall placing, a refused place on an occupied tile, moving,
 * picking up and applying wallpaper. It checks each result both on the wire and in the database.
 * The second test loads a room with a two-tile bed and a riser, and checks that a user standing on
 * the riser is raised.
 */
package org.obrarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestServer.TestUser;
import org.obrarix.items.ItemManager;
import org.obrarix.util.WireEncoding;

public class ItemsTest {

	/** Test input: a floor item, a wall item and a wallpaper definition. */
	static void definitions() throws Exception {
		TestServer.start();
		// INSERT IGNORE keeps existing rows, so more than one test can call this method.
		TestServer.sql("INSERT IGNORE INTO itemdefinitions (id,sprite,sprite_id,height,behavior,name) VALUES (30201,'shelves_norja',13,1,'S','Shelves'),"
				+ "(30202,'poster',4001,0,'I','Poster'),(30203,'wallpaper',3001,0,'IV','Wallpaper')");
		ItemManager.getInstance().reloadDefinitions();
	}

	/**
	 * Package-visible so CatalogTest builds expected payloads the same way.
	 */
	static String vl(int value) {
		return WireEncoding.encodeIntToStr(value);
	}

	private static int item(int definitionId, TestUser owner, String customData) throws Exception {
		// customData goes into the SQL as written, so callers pass a quoted literal such as
		// "'201'", or null, which becomes SQL NULL.
		return TestServer.sql("INSERT INTO items(definition_id,owner_id,customdata) VALUES (" + definitionId + "," + owner.id + "," + customData + ")");
	}

	@Test
	public void ownerPlacesMovesTriggersTakesBackAndDecorates() throws Exception {
		definitions();
		TestUser owner = TestServer.createUser("items", 1);
		int room = TestServer.createRoom(owner.id, "items");
		int shelf = item(30201, owner, null), shelf2 = item(30201, owner, null), poster = item(30202, owner, null), wallpaper = item(30203, owner, "'201'");
		try (TestClient client = TestServer.login(owner)) {
			client.send(404);
			// All four items start in the inventory.
			assertTrue(client.receive(140).startsWith("S\2II" + vl(4)));
			client.enterRoom(room);
			// The place request is one string: item id, x, y and rotation.
			client.send(90, shelf + " 5 3 0");
			// 93 shows the placed shelf with sprite 13 at 5,3 and rotation 0, and 99 follows with
			// its id.
			assertTrue(client.receive(93).startsWith(vl(shelf) + vl(13) + vl(5) + vl(3) + vl(0)));
			assertEquals(vl(shelf), client.receive(99));
			client.send(90, shelf2 + " 5 3 0"); // the shelf closes the tile: refused
			client.send(90, poster + " :w=3,2 l=10,20 r");
			// A wall item is answered with 83, which holds the id as text, the sprite and the wall
			// position.
			assertEquals(poster + "\2" + vl(4001) + ":w=3,2 l=10,20 r\2\2", client.receive(83));
			assertEquals(vl(poster), client.receive(99));
			assertEquals(room + " :w=3,2 l=10,20 r", TestServer.awaitQuery("SELECT CONCAT(room_id,' ',wallposition) FROM items WHERE id=" + poster, room + " :w=3,2 l=10,20 r"));
			// The refused shelf2 still has room_id 0.
			assertEquals("0", TestServer.queryStr("SELECT room_id FROM items WHERE id=" + shelf2));
			// 73 moves the shelf to 6,4 with rotation 2.
			client.send(73, shelf, 6, 4, 2);
			assertTrue(client.receive(95).startsWith(vl(shelf) + vl(13) + vl(6) + vl(4) + vl(2)));
			// 67 with 2 picks the shelf up. The 101 that follows is only read off.
			client.send(67, 2, shelf);
			assertEquals(shelf + "\2\2H", client.receive(94));
			client.receive(101);
			assertEquals(owner.id + "/0", TestServer.awaitQuery("SELECT CONCAT(owner_id,'/',room_id) FROM items WHERE id=" + shelf, owner.id + "/0"));
			client.send(66, wallpaper);
			// Applying the wallpaper sends its value 201 to the room, stores it on the room row
			// and deletes the item.
			assertEquals("wallpaper\2" + "201\2", client.receive(46));
			assertEquals("201", TestServer.awaitQuery("SELECT wallpaper FROM rooms WHERE id=" + room, "201"));
			assertEquals("0", TestServer.awaitQuery("SELECT COUNT(*) FROM items WHERE id=" + wallpaper, "0"));
		}
	}

	@Test
	public void roomWithABedLoadsAndARiserRaisesWhoStandsOnIt() throws Exception {
		TestServer.start();
		// The bed is 2 tiles wide and the riser has height 1.
		TestServer.sql("INSERT IGNORE INTO itemdefinitions (id,sprite,sprite_id,width,height,behavior,name) VALUES (30204,'bed',1006,2,1,'SB','Bed'),(30205,'riser',1007,1,1,'SO','Riser')");
		ItemManager.getInstance().reloadDefinitions();
		TestUser owner = TestServer.createUser("items", 1);
		int room = TestServer.createRoom(owner.id, "bed and riser");
		TestServer.sql("INSERT INTO items(definition_id,owner_id,room_id,x,y) VALUES (30204," + owner.id + "," + room + ",6,6),(30205," + owner.id + "," + room + ",5,3)");
		try (TestClient client = TestServer.login(owner)) {
			client.enterRoom(room);
			client.send(75, 5, 3);
			// A user standing on 5,3 must show height 1.0 in the status, the riser's height.
			RoomTest.awaitStatus(client, vl(5) + vl(3) + "1.0\2");
		}
	}
}
