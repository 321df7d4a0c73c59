/*
 * Checks entering, moving in and leaving rooms through TestClient against the shared TestServer.
 * The cases are a guest room made by message, a public room inserted by SQL, entry refused by a
 * password, a doorbell, a user cap or a ban, and entries that race with the room's loading and
 * unloading. Rooms are set up straight in the database, so their state, password and users_max
 * columns pick each case.
 */
package org.obrarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestServer.TestUser;
import org.obrarix.access.AccessControl;
import org.obrarix.util.WireEncoding;

public class RoomTest {

	static String vl(int value) {
		return WireEncoding.encodeIntToStr(value);
	}

	/** Waits for a status message (34) that contains the text. */
	public static void awaitStatus(TestClient client, String text) throws Exception {
		// Ends only when a status message holds the text. Each receive throws after 5 seconds
		// without a 34, but status messages that keep arriving without the text keep it looping.
		while (!client.receive(34).contains(text)) {
		}
	}

	@Test
	public void playerCreatesEntersWalksAndLeavesRooms() throws Exception {
		TestUser user = TestServer.createUser("rooms", 1);
		int pub = TestServer.sql("INSERT INTO rooms(owner_id,files,name,model_name) VALUES (0,'hh_test','Public','model_a')");
		try (TestClient client = TestServer.login(user)) {
			client.send(387);
			assertEquals("HM", client.receive(512));
			client.send(29, "my room", "model_a");
			String created = client.receive(59);
			// The user is new, so its only room is the one just made.
			int room = Integer.parseInt(TestServer.queryStr("SELECT id FROM rooms WHERE owner_id=" + user.id));
			assertEquals(vl(room) + "my room\2", created);
			client.enterRoom(room);
			client.send(94);
			assertEquals("H", client.receive(481));
			client.send(93, 1);
			assertEquals("HI", client.receive(480));
			client.send(317);
			assertEquals("HI", client.receive(361));
			client.send(318);
			assertEquals("HH", client.receive(361));
			client.send(75, 5, 3);
			awaitStatus(client, "/mv ");
			// The status must show the target 5,3 from message 75 at height 0.0.
			awaitStatus(client, vl(5) + vl(3) + "0.0\2");
			client.send(79, 5, 6);
			awaitStatus(client, vl(5) + vl(3) + "0.0\2" + vl(4) + vl(4));
			client.send(53); // walks back to the door and leaves
			client.receive(18);
			assertEquals("0", TestServer.awaitQuery("SELECT users_now FROM rooms WHERE id=" + room, "0"));
			client.send(388, pub);
			// The public room's answer carries its id, its files value and the id again.
			assertEquals(vl(pub) + "hh_test\2" + vl(pub), client.receive(453));
			client.send(2, false, pub);
			assertEquals("/client/public/model_a/0", client.receive(166));
			client.send(390);
			client.send(126);
			assertEquals("Hmodel_a\2H", client.receive(471));
			client.receive(34);
			client.send(53); // on the door: leaves at once
			client.receive(18);
		}
	}

	@Test
	public void entryNeedsThePasswordTheDoorbellAndAFreePlace() throws Exception {
		TestUser owner = TestServer.createUser("rooms", 1), guest = TestServer.createUser("rooms", 1);
		// State 2 with a password, state 1, and a users_max of 1 make the three rooms for the
		// password, the doorbell and the cap.
		int locked = TestServer.sql("INSERT INTO rooms(owner_id,name,model_name,state,password) VALUES (" + owner.id + ",'locked','model_a',2,'secret')");
		int bell = TestServer.sql("INSERT INTO rooms(owner_id,name,model_name,state) VALUES (" + owner.id + ",'bell','model_a',1)");
		int full = TestServer.sql("INSERT INTO rooms(owner_id,name,model_name,users_max) VALUES (" + owner.id + ",'full','model_a',1)");
		try (TestClient ownerClient = TestServer.login(owner); TestClient client = TestServer.login(guest)) {
			client.send(391, locked, "wrong");
			// A wrong password gets 33 with the VL64 of -100002, then 18.
			assertEquals(vl(-100002), client.receive(33));
			client.receive(18);
			client.send(391, locked, "secret");
			// The first 8 characters of 69 are skipped; the room id follows them.
			assertEquals(vl(locked), client.receive(69).substring(8));
			ownerClient.enterRoom(bell);
			// Waits until the owner is counted in the room, so someone is there to answer the
			// bell.
			TestServer.awaitQuery("SELECT users_now FROM rooms WHERE id=" + bell, "1");
			client.send(391, bell, "");
			assertEquals(guest.name + "\2", ownerClient.receive(91));
			// The owner answers the bell with the guest's name and true, and the guest is then let
			// in (41).
			ownerClient.send(98, guest.name, true);
			client.receive(41);
			client.send(59, bell);
			client.receive(69);
			client.send(390);
			client.send(126);
			assertTrue(client.receive(28).contains(owner.name));
			ownerClient.enterRoom(full);
			TestServer.awaitQuery("SELECT users_now FROM rooms WHERE id=" + full, "1");
			client.send(391, full, "");
			assertEquals("I", client.receive(224));
		}
		TestServer.sql("INSERT IGNORE INTO roles (id,name,level) VALUES (3,'guide',1)");
		// INSERT IGNORE keeps reruns on the same database from failing. reloadUserRoles makes the
		// running server see role 3 and its rights.
		TestServer.sql("INSERT IGNORE INTO role_rights (id,`right`) VALUES (3,'fuse_login'),(3,'fuse_enter_full_rooms')");
		AccessControl.getInstance().reloadUserRoles();
		TestUser guide = TestServer.createUser("rooms", 3);
		try (TestClient ownerClient = TestServer.login(owner); TestClient client = TestServer.login(guide)) {
			ownerClient.enterRoom(full);
			client.enterRoom(full); // may enter full rooms
			ownerClient.send(320, guide.id);
			client.receive(18);
			client.send(391, full, "");
			assertEquals(vl(4), client.receive(224)); // banned all the same
		}
	}

	@Test
	public void twoUsersEnteringAnUnloadedRoomAtOnceMeetInIt() throws Exception {
		TestUser a = TestServer.createUser("rooms", 1), b = TestServer.createUser("rooms", 1);
		int room = TestServer.createRoom(a.id, "both at once");
		try (TestClient ca = TestServer.login(a); TestClient cb = TestServer.login(b)) {
			// Both requests go out before either client is placed, so two entries wait on the same
			// unloaded room.
			ca.send(391, room, "");
			cb.send(391, room, "");
			ca.receive(69);
			cb.receive(69);
			ca.send(390);
			ca.send(126);
			ca.receive(34);
			cb.send(390);
			cb.send(126);
			// Ends only when b's name shows in a user list sent to a.
			while (!ca.receive(28).contains(b.name + "\2")) {
			}
		}
	}

	@Test
	public void emptyRoomStaysLoadedForAUserEnteringIt() throws Exception {
		TestUser user = TestServer.createUser("rooms", 1);
		int room = TestServer.createRoom(user.id, "slow load");
		try (TestClient client = TestServer.login(user)) {
			client.send(391, room, "");
			client.receive(69);
			Thread.sleep(12000); // the worker unloads a room empty for about 10 s
			client.send(126);
			client.receive(34); // placed in the room, not sent 18 and 161
		}
	}
}
