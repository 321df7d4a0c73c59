package elrara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.obrarix.util.WireEncoding.encodeIntToStr;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.items.ItemManager;

public class TeleporterTest {

	@Test
	public void teleporterTakesTheUserToItsPartnerInAnotherRoom() throws Exception {
		TestServer.start();
		TestServer.sql("INSERT IGNORE INTO itemdefinitions (id,sprite,sprite_id,behavior,name,class) VALUES (30701,'doorb',1001,'SW','Teleporter','Teleporter')");
		ItemManager.getInstance().reloadDefinitions();
		TestUser user = TestServer.createUser("tele", 1);
		int roomA = TestServer.createRoom(user.id, "tele a");
		int roomB = TestServer.createRoom(user.id, "tele b");
		int tele = TestServer.sql("INSERT INTO items(definition_id,owner_id,room_id,x,y,rotation) VALUES (30701," + user.id + "," + roomA + ",4,5,6)");
		int partner = TestServer.sql("INSERT INTO items(definition_id,owner_id,room_id,x,y,rotation,customdata) VALUES (30701," + user.id + "," + roomB + ",6,2,4,'" + tele + "')");
		TestServer.sql("UPDATE items SET customdata='" + partner + "' WHERE id=" + tele);
		try (TestClient client = TestServer.login(user)) {
			client.enterRoom(roomA);
			client.send(392, tele, 0); // the door tile is in front of the teleporter: the user steps in
			assertEquals("/client/private/" + roomB + "/id", client.receive(166));
			client.send(390);
			client.send(126);
			String status = client.receive(34);
			assertTrue(status.startsWith("I" + encodeIntToStr(0) + encodeIntToStr(6) + encodeIntToStr(2)), status);
		}
	}
}
