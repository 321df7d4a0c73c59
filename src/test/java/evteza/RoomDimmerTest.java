/*
 * Checks the room dimmer. Only the room owner can save a preset with 342 and switch the light with
 * 343, and the guest sees the owner's changes as message 85 updates. After both clients leave, the
 * test waits for the room to unload and the state string to reach the item's customdata. It then
 * reads the presets back with 341 after a new login.
 */
package evteza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.obrarix.util.WireEncoding.encodeIntToStr;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.items.ItemManager;

public class RoomDimmerTest {

	@Test
	public void ownerSavesAndSwitchesPresetOthersCannotAndItIsKeptAfterReload() throws Exception {
		TestServer.start();
		TestServer.sql("INSERT IGNORE INTO itemdefinitions (id,sprite,sprite_id,behavior,name,class) VALUES (30707,'roomdimmer',1007,'IK','Room dimmer','RoomDimmer')");
		ItemManager.getInstance().reloadDefinitions();
		TestUser owner = TestServer.createUser("dimmer", 1), guest = TestServer.createUser("dimguest", 1);
		int room = TestServer.createRoom(owner.id, "dimmer");
		// The dimmer hangs on a wall, and its customdata starts empty, so there is no saved state
		// yet.
		int dimmer = TestServer.sql("INSERT INTO items(definition_id,owner_id,room_id,wallposition,customdata) VALUES (30707," + owner.id + "," + room + ",':w=4,2 l=12,30 r','')");
		// This is the expected state after the owner saves preset 2 with colour #0053F7 and
		// intensity 200, then switches.
		String state = "1|2|3|#000000|0|0|#0053F7|200|1|#000000|0|0";
		try (TestClient ownerClient = TestServer.login(owner); TestClient guestClient = TestServer.login(guest)) {
			ownerClient.enterRoom(room);
			guestClient.enterRoom(room);
			// The guest's save and switch must change nothing, because the first 85 the guest
			// reads must already come from the owner.
			guestClient.send(342, 1, 1, "#EA4532", 100);
			guestClient.send(343);
			guestClient.send(8); // its answer tells the two above were handled
			guestClient.receive(6);
			ownerClient.send(342, 2, 2, "#0053F7", 200);
			ownerClient.send(343);
			// The save's update carries the state with its first field 0, and the switch sets that
			// field to 1, which gives the second update.
			assertTrue(guestClient.receive(85).endsWith("0" + state.substring(1) + "\2"));
			assertTrue(guestClient.receive(85).endsWith(state + "\2"));
		}
		Thread.sleep(10000); // the empty room unloads and saves its items
		assertEquals(state, TestServer.awaitQuery("SELECT customdata FROM items WHERE id=" + dimmer, state));
		try (TestClient ownerClient = TestServer.login(owner)) {
			ownerClient.enterRoom(room);
			ownerClient.send(341);
			// The answer begins with 3 and 2, then gives presets 1 to 3. Only preset 2 holds the
			// colour and intensity that were sent; the others keep #000000 and 0.
			assertEquals(encodeIntToStr(3) + encodeIntToStr(2) + encodeIntToStr(1) + encodeIntToStr(1) + "#000000\2" + encodeIntToStr(0)
					+ encodeIntToStr(2) + encodeIntToStr(2) + "#0053F7\2" + encodeIntToStr(200)
					+ encodeIntToStr(3) + encodeIntToStr(1) + "#000000\2" + encodeIntToStr(0), ownerClient.receive(365));
		}
	}
}
