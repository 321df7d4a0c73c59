/*
 * Drives one owner and one guest through a room's admin messages over the wire. The owner reads
 * and edits the settings and icon, grants and removes the guest's rights, kicks and bans the
 * guest, then deletes the room. Each database effect is checked with awaitQuery, which polls for
 * up to 5 seconds because the writes land late.
 */
package org.obrarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestServer.TestUser;
import org.obrarix.util.WireEncoding;

public class RoomAdminTest {

	@Test
	public void ownerEditsTheRoomManagesRightsKicksBansAndDeletes() throws Exception {
		TestUser owner = TestServer.createUser("admin", 1), guest = TestServer.createUser("admin", 1);
		int room = TestServer.createRoom(owner.id, "admin room");
		String id = WireEncoding.encodeIntToStr(room), guestId = WireEncoding.encodeIntToStr(guest.id), where = " WHERE id=" + room;
		try (TestClient o = TestServer.login(owner); TestClient g = TestServer.login(guest)) {
			o.enterRoom(room);
			g.enterRoom(room);
			o.send(400);
			assertTrue(o.receive(465).startsWith(id + "admin room\2"));
			// The expected row below shows what arrived from this message: the name, the
			// description, a user cap of 10, the tag and two flags set to 1.
			o.send(401, room, "renamed", "desc", 0, "", 10, 0, 1, "tag", true, false, true, false);
			assertEquals(id, o.receive(467));
			// The guest in the room is also told of the change, with the room id.
			assertEquals(id, g.receive(456));
			assertEquals("renamed desc 10 tag 1 1", TestServer.awaitQuery("SELECT CONCAT_WS(' ',name,description,users_max,tags,allow_pets,allow_walkthrough) FROM rooms"
					+ where, "renamed desc 10 tag 1 1"));
			o.send(386, 0, 3, 4, 1, 10, 2);
			assertEquals(id + "I", o.receive(457));
			// Expected icon column, built from the VL64 of the sent values 3, 4 and 10 with fixed
			// letters between them.
			String icon = WireEncoding.encodeIntToStr(3) + WireEncoding.encodeIntToStr(4) + "I" + WireEncoding.encodeIntToStr(10) + "J";
			assertEquals(icon, TestServer.awaitQuery("SELECT icon FROM rooms" + where, icon));
			// The oversized count is dropped without a reply. The identical valid message after it
			// is still answered, so the connection survives it.
			o.send(386, 0, 3, 4, 2000000000); // more items than the message holds: ignored
			o.send(386, 0, 3, 4, 1, 10, 2);
			assertEquals(id + "I", o.receive(457));
			o.send(96, guest.id);
			assertEquals(id + guestId + guest.name + "\2", o.receive(510));
			g.receive(42);
			RoomTest.awaitStatus(o, "/flatctrl//");
			assertEquals("1", TestServer.awaitQuery("SELECT COUNT(*) FROM room_rights WHERE room_id=" + room, "1"));
			o.send(97, 1, guest.id);
			assertEquals(id + guestId, o.receive(511));
			g.receive(43);
			assertEquals("0", TestServer.awaitQuery("SELECT COUNT(*) FROM room_rights WHERE room_id=" + room, "0"));
			o.send(155);
			o.receive(161);
			// The guest is sent out of the room (18) and comes back, and the owner then sees the
			// user list (28) again.
			o.send(95, guest.id);
			g.receive(18);
			g.enterRoom(room);
			o.receive(28);
			o.send(320, guest.id);
			g.receive(18);
			// A banned guest's entry is answered with 224 holding the VL64 of 4, as in RoomTest.
			g.send(391, room, "");
			assertEquals(WireEncoding.encodeIntToStr(4), g.receive(224));
			o.send(23, room);
			o.receive(18);
		}
		// Checked after both clients have closed, so the deletion sent with message 23 must reach
		// the database.
		assertEquals("0", TestServer.awaitQuery("SELECT COUNT(*) FROM rooms" + where, "0"));
	}
}
