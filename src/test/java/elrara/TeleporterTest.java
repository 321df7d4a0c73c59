/*
 * Checks teleporter furniture end to end against a running test server. Item rows are written
 * straight into the database, then clients log in, step into a teleporter and read the server's
 * replies. Each test builds its pair with link, which makes two items whose customdata holds each
 * other's id. The cases cover a normal jump to another room and jumps refused by a password room
 * or at a doorbell, after which the user must still be able to enter rooms. The last case is a
 * teleporter whose partner row was deleted.
 */
package elrara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.obrarix.util.WireEncoding.encodeIntToStr;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.items.ItemManager;

public class TeleporterTest {

	/** Test input: the teleporter definition. */
	@BeforeAll
	static void input() throws Exception {
		TestServer.start();
		// INSERT IGNORE keeps definition 30701 if it already exists, so repeated runs share it,
		// and the reload lets the item manager see the row.
		TestServer.sql("INSERT IGNORE INTO itemdefinitions (id,sprite,sprite_id,behavior,name,class) VALUES (30701,'doorb',1001,'SW','Teleporter','Teleporter')");
		ItemManager.getInstance().reloadDefinitions();
	}

	@Test
	public void teleporterTakesTheUserToItsPartnerInAnotherRoom() throws Exception {
		TestUser user = TestServer.createUser("tele", 1);
		int roomA = TestServer.createRoom(user.id, "tele a");
		int roomB = TestServer.createRoom(user.id, "tele b");
		// Here the one user owns both teleporters and both rooms.
		int tele = link(user, roomA, user, roomB);
		try (TestClient client = TestServer.login(user)) {
			client.enterRoom(roomA);
			client.send(392, tele, 0); // the door tile is in front of the teleporter: the user steps in
			// Message 166 carries the target room's path, built from roomB's id.
			assertEquals("/client/private/" + roomB + "/id", client.receive(166));
			// 390 and 126 are the same steps other tests send after asking for a room, and they
			// finish entry into room B.
			client.send(390);
			client.send(126);
			String status = client.receive(34);
			// The status must place the user on 6,2, the tile where link put the partner
			// teleporter.
			assertTrue(status.startsWith("I" + encodeIntToStr(0) + encodeIntToStr(6) + encodeIntToStr(2)), status);
		}
	}

	@Test
	public void afterATeleportRefusedByAPasswordRoomTheUserEntersRoomsAgain() throws Exception {
		TestUser user = TestServer.createUser("telepw", 1), other = TestServer.createUser("telepwown", 1);
		int room = TestServer.createRoom(user.id, "tele pw a");
		// State 2 with a password locks the room. sql returns the new row's id, which becomes the
		// jump target.
		int locked = TestServer.sql("INSERT INTO rooms(owner_id,name,model_name,state,password) VALUES (" + other.id + ",'tele pw b','model_a',2,'secret')");
		int tele = link(user, room, other, locked);
		try (TestClient client = TestServer.login(user)) {
			client.enterRoom(room);
			client.send(392, tele, 0);
			// The refusal arrives as message 33 with the code -100002.
			assertEquals(encodeIntToStr(-100002), client.receive(33));
			// Entering the first room again must work, so the refused jump cannot leave the user
			// stuck in the teleport.
			client.enterRoom(room);
		}
	}

	@Test
	public void afterATeleportRefusedAtTheDoorbellTheUserEntersRoomsAgain() throws Exception {
		TestUser user = TestServer.createUser("telebell", 1), other = TestServer.createUser("telebellown", 1);
		int room = TestServer.createRoom(user.id, "tele bell a");
		// State 1 is the doorbell room. Its owner enters it first so the ring has someone to
		// reach.
		int bell = TestServer.sql("INSERT INTO rooms(owner_id,name,model_name,state) VALUES (" + other.id + ",'tele bell b','model_a',1)");
		int tele = link(user, room, other, bell);
		try (TestClient client = TestServer.login(user); TestClient owner = TestServer.login(other)) {
			owner.enterRoom(bell);
			client.enterRoom(room);
			client.send(392, tele, 0);
			// The owner gets the ring as 91 and answers with 98, the user's name and false, which
			// refuses entry; the client sees the refusal as 131.
			owner.receive(91);
			owner.send(98, user.name, false);
			client.receive(131);
			// The refused user must still be able to enter a room afterwards.
			client.enterRoom(room);
		}
	}

	@Test
	public void teleporterWhosePartnerIsGoneIsNotLinked() throws Exception {
		TestUser user = TestServer.createUser("telegone", 1);
		int room = TestServer.createRoom(user.id, "tele gone");
		int partner = TestServer.sql("INSERT INTO items(definition_id,owner_id,room_id,x,y,rotation) VALUES (30701," + user.id + "," + room + ",6,2,4)");
		// customdata holds the partner's id, but the partner row is deleted next, so the link
		// points at nothing.
		int tele = TestServer.sql("INSERT INTO items(definition_id,owner_id,room_id,x,y,rotation,customdata) VALUES (30701," + user.id + "," + room + ",4,5,6,'" + partner + "')");
		TestServer.sql("DELETE FROM items WHERE id=" + partner);
		try (TestClient client = TestServer.login(user)) {
			client.enterRoom(room);
			client.send(392, tele, 0);
			// Message 161 is a notification whose text ends with two \2 characters.
			assertEquals("This teleporter is currently not linked.\2\2", client.receive(161));
		}
	}

	/** Places a teleporter at 4,5 in the first room, linked to one at 6,2 in the second; returns the first. */
	private static int link(TestUser user, int room, TestUser other, int otherRoom) throws Exception {
		int tele = TestServer.sql("INSERT INTO items(definition_id,owner_id,room_id,x,y,rotation) VALUES (30701," + user.id + "," + room + ",4,5,6)");
		int partner = TestServer.sql("INSERT INTO items(definition_id,owner_id,room_id,x,y,rotation,customdata) VALUES (30701," + other.id + "," + otherRoom + ",6,2,4,'" + tele + "')");
		// The first item's customdata can only be set after the partner exists, because the
		// partner's id comes from its own insert.
		TestServer.sql("UPDATE items SET customdata='" + partner + "' WHERE id=" + tele);
		return tele;
	}
}
