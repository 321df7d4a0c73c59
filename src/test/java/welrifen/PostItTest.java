/*
 * Checks a wall note's text rules through two clients: a guest may only extend the text, the owner
 * may replace it but not with a refused color, and deleting the note notifies the guest and
 * removes its row.
 */
package welrifen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.items.ItemManager;

public class PostItTest {

	@Test
	public void noteIsWrittenReadRefusedInABadColorAndDeleted() throws Exception {
		TestServer.start();
		TestServer.sql("INSERT IGNORE INTO itemdefinitions (id,sprite,sprite_id,behavior,name,class) VALUES (30706,'post.it',1006,'I','Post-it','PostIt')");
		ItemManager.getInstance().reloadDefinitions();
		TestUser owner = TestServer.createUser("notes", 1), guest = TestServer.createUser("reader", 1);
		int room = TestServer.createRoom(owner.id, "notes");
		// customdata holds the color and the text separated by a space, here FFFF33 and hello.
		int note = TestServer.sql("INSERT INTO items(definition_id,owner_id,room_id,wallposition,customdata) VALUES (30706," + owner.id + "," + room + ",':w=3,2 l=10,30 r','FFFF33 hello')");
		try (TestClient ownerClient = TestServer.login(owner); TestClient guestClient = TestServer.login(guest)) {
			ownerClient.enterRoom(room);
			guestClient.enterRoom(room);
			guestClient.send(84, note, "FFFF33 hello world"); // without rights: may add to the end
			guestClient.send(84, note, "FFFF33 bye"); // but not change the text
			guestClient.send(83, note);
			assertEquals(note + "\2FFFF33 hello world\2", guestClient.receive(48));
			// The color 000000 is refused, so the read-back on 48 still shows the guest's text.
			ownerClient.send(84, note, "000000 bad");
			ownerClient.send(83, note);
			assertEquals(note + "\2FFFF33 hello world\2", ownerClient.receive(48));
			ownerClient.send(84, note, "9CCEFF new text");
			assertTrue(guestClient.receive(85).endsWith("9CCEFF\2"));
			ownerClient.send(85, note);
			// The owner's 85 deletes the note, and the guest gets 84 with the note id followed by
			// H.
			assertEquals(note + "\2H", guestClient.receive(84));
		}
		assertEquals("0", TestServer.awaitQuery("SELECT COUNT(*) FROM items WHERE id=" + note, "0"));
	}
}
