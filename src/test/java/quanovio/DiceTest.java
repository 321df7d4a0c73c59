/*
 * Places four dice and one bottle around tile 4,5, walks the owner there and throws each item five
 * times. Every reported value is checked against its range.
 */
package quanovio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.items.ItemManager;

public class DiceTest {

	@Test
	public void diceShowOneToSixAndTheBottleZeroToSeven() throws Exception {
		TestServer.start();
		TestServer.sql("INSERT IGNORE INTO itemdefinitions (id,sprite,sprite_id,behavior,name,class) VALUES (30702,'edice',1002,'SL','Dice','Dice'),"
				+ "(30703,'bottle',1003,'S','Bottle','SpinningBottle')");
		ItemManager.getInstance().reloadDefinitions();
		TestUser user = TestServer.createUser("dice", 1);
		int room = TestServer.createRoom(user.id, "dice");
		int[][] tiles = { { 4, 4 }, { 4, 6 }, { 5, 4 }, { 5, 6 }, { 5, 5 } }; // around 4,5; the last one is the bottle
		int[] ids = new int[tiles.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = TestServer.sql("INSERT INTO items(definition_id,owner_id,room_id,x,y,customdata) VALUES (" + (i < 4 ? 30702 : 30703) + "," + user.id + "," + room + "," + tiles[i][0] + "," + tiles[i][1] + ",'0')");
		}
		String bottle = Integer.toString(ids[4]);
		try (TestClient client = TestServer.login(user)) {
			client.enterRoom(room);
			client.send(75, 4, 5);
			// Waits for the status that puts the user on 4,5, next to all five items.
			while (!client.receive(34).contains("mv 4,5,")) {
			}
			for (int round = 0; round < 5; round++) {
				for (int id : ids) {
					client.send(76, id);
				}
				// Each throw gives two 88 messages, so a round of 5 items reads 10.
				for (int i = 0; i < 2 * ids.length; i++) { // the spinning state -1, then the result
					String[] state = client.receive(88).split("\2");
					int value = Integer.parseInt(state[1]);
					// state[0] is the item id and state[1] the value. The bottle's id selects the
					// range 0 to 7 and any other item 1 to 6, while -1 passes for either.
					assertTrue(value == -1 || value >= (state[0].equals(bottle) ? 0 : 1) && value <= (state[0].equals(bottle) ? 7 : 6), state[0] + ": " + value);
				}
			}
		}
	}
}
