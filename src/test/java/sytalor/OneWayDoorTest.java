package sytalor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.obrarix.RoomTest;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.items.ItemManager;
import org.obrarix.util.WireEncoding;

public class OneWayDoorTest {

	@Test
	public void userPassesTheDoorFromTheFrontButNotBack() throws Exception {
		TestServer.start();
		// INSERT IGNORE lets the test rerun when these definition ids already exist. Only 30704
		// has the OneWayDoor class.
		TestServer.sql("INSERT IGNORE INTO itemdefinitions (id,sprite,sprite_id,behavior,name,class) VALUES (30704,'one_way_door',1004,'S','One way door','OneWayDoor'),"
				+ "(30705,'block',1005,'S','Block','')");
		// The definitions are inserted after start, so they are reloaded here to take effect.
		ItemManager.getInstance().reloadDefinitions();
		TestUser user = TestServer.createUser("oneway", 1);
		int room = TestServer.createRoom(user.id, "one way");
		// The door stands at 5,4 with rotation 4 and customdata '0'. Its front tile is 5,5 and the
		// tile behind is 5,3.
		int door = TestServer.sql("INSERT INTO items(definition_id,owner_id,room_id,x,y,rotation,customdata) VALUES (30704," + user.id + "," + room + ",5,4,4,'0')");
		TestServer.sql("INSERT INTO items(definition_id,owner_id,room_id,x,y) VALUES (30705," + user.id + "," + room + ",4,4),(30705,"
				+ user.id + "," + room + ",6,4),(30705," + user.id + "," + room + ",7,4)"); // the row y=4 is closed but for the door
		try (TestClient client = TestServer.login(user)) {
			client.enterRoom(room);
			client.receive(34); // the room's pulse shows the owner's status; a click in that pulse is lost
			client.send(392, door, 0); // walks to the front tile 5,5
			// This loop ends only on a status naming 5,5 and has no timeout of its own.
			while (!client.receive(34).contains("mv 5,5,")) {
			}
			client.send(392, door, 0);
			// The door id with 1 while the user passes, then 0 once the user stands on 5,3.
			assertEquals(door + "\2" + "1\2", client.receive(88));
			while (!client.receive(34).contains("mv 5,3,")) {
			}
			assertEquals(door + "\2" + "0\2", client.receive(88));
			client.send(392, door, 0); // from behind: no way to the front, the door stays shut
			assertNull(client.receive(88, 2000));
			client.send(75, 5, 1); // clears the tile behind the door
			RoomTest.awaitStatus(client, WireEncoding.encodeIntToStr(5) + WireEncoding.encodeIntToStr(1) + "0.0\2");
			// This is a second user, so the first client can watch the door from its place behind
			// it.
			try (TestClient other = TestServer.login(TestServer.createUser("oneway", 1))) {
				other.enterRoom(room);
				other.send(392, door, 0);
				while (!other.receive(34).contains("mv 5,5,")) {
				}
				other.send(392, door, 0);
				other.receive(88);
			} // leaves the room in the door
			// The first client sees the same 1 then 0 that the other user caused.
			assertEquals(door + "\2" + "1\2", client.receive(88));
			assertEquals(door + "\2" + "0\2", client.receive(88));
		}
	}
}
