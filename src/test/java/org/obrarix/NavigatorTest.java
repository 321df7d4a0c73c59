/*
 * Checks navigator requests against one room written straight into the rooms table, with category
 * 3101, a tag made from the owner's name and a rating of 900000. The test asks for categories, the
 * front page pick, category lists, searches, room info and the home room, and each answer must
 * contain the room. The chosen home room must also reach the users table.
 */
package org.obrarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestServer.TestUser;
import org.obrarix.rooms.RoomNavigator;
import org.obrarix.util.WireEncoding;

public class NavigatorTest {

	@Test
	public void navigatorListsCategoriesFrontpageAndRooms() throws Exception {
		TestServer.start();
		TestUser owner = TestServer.createUser("nav", 1);
		int room = TestServer.sql("INSERT INTO rooms(owner_id,name,model_name,category_id,tags,rating) VALUES (" + owner.id
				+ ",'nav room','model_a',3101,'" + owner.name + " fun',900000)");
		// REPLACE lets the fixed id 3101 be reused on every run, and the reload makes the
		// navigator see the rows.
		TestServer.sql("REPLACE INTO navigator_categories(id,name) VALUES (3101,'Nav test')");
		TestServer.sql("REPLACE INTO navigator_frontpage(id,name,type,inner_id) VALUES (3101,'Nav pick','room'," + room + ")");
		RoomNavigator.getInstance().reload();
		// listed is the room as it appears in list answers: the encoded id, then the name and the
		// owner, each closed by \2.
		String id = WireEncoding.encodeIntToStr(room), listed = id + "Hnav room\2" + owner.name + "\2";
		try (TestClient client = TestServer.login(owner)) {
			client.send(151);
			assertTrue(client.receive(221).contains(WireEncoding.encodeIntToStr(3101) + "Nav test\2"));
			client.send(380);
			assertTrue(client.receive(450).contains(WireEncoding.encodeIntToStr(3101) + "nav room\2"));
			client.send(430, "3101");
			String category = client.receive(451);
			assertTrue(category.startsWith(WireEncoding.encodeIntToStr(3101) + "I\2") && category.contains(listed));
			client.send(431);
			assertTrue(client.receive(451).contains(listed));
			client.send(434);
			assertTrue(client.receive(451).startsWith("HQA\2I" + listed));
			client.send(437, owner.name);
			assertTrue(client.receive(451).contains(listed));
			// The owner's name is also the first word of the room's tags, so both 437 and 438 find
			// the room with it.
			client.send(438, owner.name);
			assertTrue(client.receive(451).contains(listed));
			client.send(382);
			assertTrue(client.receive(452).startsWith("Iobrarix\2"));
			// 385 asks for the room's info. 384 sets the room as home room and 233 reads it back,
			// and both are answered by 455.
			client.send(385, room);
			assertTrue(client.receive(454).startsWith("H" + listed));
			client.send(384, room);
			assertEquals(id, client.receive(455));
			client.send(233);
			assertEquals(id, client.receive(455));
		}
		assertEquals("" + room, TestServer.awaitQuery("SELECT homeroom_id FROM users WHERE id=" + owner.id, "" + room));
	}
}
