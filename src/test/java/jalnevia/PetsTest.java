/*
 * Checks pets in a room. The owner places a pet from the inventory, and a second user who comes in
 * sees it among the room units and reads its info. The owner then picks it up again, and respect
 * spends the owner's daily points. After each client closes, the test waits for the database to
 * show the pet's room and respect and the user's points.
 */
package jalnevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.util.WireEncoding;

public class PetsTest {

	@Test
	public void placedPetIsSeenByWhoComesInAndPickedUpBackToTheInventory() throws Exception {
		TestUser owner = TestServer.createUser("petowner", 1);
		TestUser other = TestServer.createUser("petseer", 1);
		int room = TestServer.createRoom(owner.id, "pets");
		int pet = TestServer.sql("INSERT INTO pets(owner_id,name,type,race,color,level) VALUES (" + owner.id + ",'Rex',0,'3','E8D3CD',17)");
		try (TestClient a = TestServer.login(owner); TestClient b = TestServer.login(other)) {
			a.enterRoom(room);
			// 3002 places the pet on tile 5,3, and the owner gets 604 with the pet id.
			a.send(3002, pet, 5, 3);
			assertEquals(vl(pet), a.receive(604));
			b.send(391, room, "");
			b.send(390);
			b.send(126);
			// The unit must hold the pet's id, its name and the type, race and colour string,
			// followed by 1 and the tile 5,3.
			String unit = vl(pet) + "Rex\2\2" + "0 3 E8D3CD\2";
			assertTrue(b.receive(28).contains(unit + vl(1) + vl(5) + vl(3)), "pet unit listed");
			b.send(3001, pet); // at the last level the goal is the last experience step
			assertTrue(b.receive(601).startsWith(vl(pet) + "Rex\2" + vl(17) + vl(18) + vl(0) + vl(51900)));
			a.send(3003, pet);
			// Picking the pet up removes the unit from the room, which the other user sees as 29,
			// and returns the pet to the owner's inventory as 603.
			assertEquals("1\2", b.receive(29));
			assertEquals(vl(pet) + "Rex\2" + "0 3 E8D3CD\2", a.receive(603));
		}
		// room_id 0 shows the pet is no longer stored in a room.
		assertEquals("0", TestServer.awaitQuery("SELECT room_id FROM pets WHERE id=" + pet, "0"));
	}

	@Test
	public void respectUsesTheDailyPointsAndIsRefusedAtZero() throws Exception {
		TestUser owner = TestServer.createUser("petrespect", 1);
		// One daily point allows exactly one respect.
		TestServer.sql("UPDATE users SET daily_petrespect_points=1 WHERE id=" + owner.id);
		int room = TestServer.createRoom(owner.id, "pets");
		int pet = TestServer.sql("INSERT INTO pets(owner_id,name,respect,room_id,x,y) VALUES (" + owner.id + ",'Kitty',4," + room + ",6,6)");
		try (TestClient a = TestServer.login(owner)) {
			a.enterRoom(room);
			a.send(3005, pet);
			// Respect raises the stored 4 to 5, sent as 440 together with the pet id.
			assertEquals(vl(pet) + vl(5), a.receive(440));
			a.send(3005, pet);
			// With the points at 0, the second respect gets no 440 within 1 s.
			assertNull(a.receive(440, 1000));
		}
		assertEquals("5", TestServer.awaitQuery("SELECT respect FROM pets WHERE id=" + pet, "5"));
		assertEquals("0", TestServer.awaitQuery("SELECT daily_petrespect_points FROM users WHERE id=" + owner.id, "0"));
	}

	/**
	 * Shorthand for the wire encoding of an int, used to build expected payloads.
	 */
	private static String vl(int value) {
		return WireEncoding.encodeIntToStr(value);
	}
}
