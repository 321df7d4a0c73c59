/*
 * Tests moderation against a running test server. Bans keep a user out only while they last, and a
 * moderator's kick reaches the player while an offline target is reported. Commands on the remote
 * port alert a room and kick only users below the issuer's role. A ban set by a moderator
 * disconnects the player and stores an end a day later, and a room caution reaches the player even
 * with a pet in the room.
 */
package calrizo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;

public class ModerationTest {

	@Test
	public void activeBanKeepsTheUserOutAndExpiredBanDoesNot() throws Exception {
		TestServer.start();
		TestUser banned = TestServer.createUser("banned", 1);
		TestUser pardoned = TestServer.createUser("pardoned", 1);
		// Two bans: one ending in an hour, and one that ended an hour ago, which must not count.
		TestServer.sql("INSERT INTO moderation_bans(user_id,message,expires_at) VALUES (" + banned.id + ",'Banned for spam',NOW() + INTERVAL 1 HOUR),("
				+ pardoned.id + ",'Old ban',NOW() - INTERVAL 1 HOUR)");
		try (TestClient client = new TestClient(TestServer.port())) {
			// A raw client logs in by hand, sending 206 and then 415 with the ticket t- plus the
			// name, so that the refusal can be read.
			client.send(206);
			client.send(415, "t-" + banned.name);
			assertEquals("Banned for spam\2", client.receive(35));
			// No 3 arrives within a second, so the banned user gets only the ban text.
			assertNull(client.receive(3, 1000));
		}
		// For the expired ban, the check is that login succeeds and can be closed.
		TestServer.login(pardoned).close();
	}

	@Test
	public void modKicksThePlayerOutOfTheRoomAndIsToldOfAnOfflineTarget() throws Exception {
		TestServer.start();
		TestUser mod = TestServer.createUser("kickmod", 2);
		TestUser player = TestServer.createUser("kicked", 1);
		TestUser offline = TestServer.createUser("offline", 1);
		int roomId = TestServer.createRoom(player.id, "Kick room");
		try (TestClient modClient = TestServer.login(mod); TestClient playerClient = TestServer.login(player)) {
			playerClient.enterRoom(roomId);
			modClient.send(463, player.id, "Out you go");
			// The player first gets 18, then 161 with the kick text followed by two empty strings.
			playerClient.receive(18);
			assertEquals("Out you go\2\2", playerClient.receive(161));
			assertEquals("1", TestServer.awaitQuery("SELECT COUNT(*) FROM system_actionlog WHERE action='kick' AND target_id=" + player.id, "1"));
			// For an offline target the moderator gets "The user is not online." in 161.
			modClient.send(461, offline.id, "Hello?");
			assertEquals("The user is not online.\2\2", modClient.receive(161));
		}
	}

	@Test
	public void remoteCommandsAlertTheRoomAndKickOnlyBelowTheIssuersRole() throws Exception {
		TestServer.start();
		TestUser mod = TestServer.createUser("remotemod", 2);
		TestUser player = TestServer.createUser("remoteplayer", 1);
		int roomId = TestServer.createRoom(player.id, "Remote room");
		try (TestClient modClient = TestServer.login(mod); TestClient playerClient = TestServer.login(player)) {
			modClient.enterRoom(roomId);
			playerClient.enterRoom(roomId);
			// Each remote command is one line on the socket, which closes after the write; the
			// port comes from the test properties.
			try (Socket remote = new Socket("127.0.0.1", TestServer.props().getInt("remote.port", 0))) {
				// userkick takes the issuer id first and the target second. The player's kick of
				// the mod must do nothing, while the mod's kick of the player delivers Bye.
				remote.getOutputStream().write(("roomalert " + mod.id + " " + roomId + " Hello room\n"
						+ "userkick " + player.id + " " + mod.id + " Not you\n"
						+ "userkick " + mod.id + " " + player.id + " Bye\n").getBytes());
			}
			assertEquals("Hello room\2\2", playerClient.receive(161));
			playerClient.receive(18);
			assertEquals("Bye\2\2", playerClient.receive(161));
			// No 18 reaches the mod within 300 ms, showing that the kick from the lower role was
			// refused.
			assertNull(modClient.receive(18, 300));
		}
	}

	@Test
	public void banDisconnectsThePlayerWhoCantLogInUntilItEnds() throws Exception {
		TestServer.start();
		TestUser mod = TestServer.createUser("banmod", 2);
		TestUser player = TestServer.createUser("banplayer", 1);
		try (TestClient modClient = TestServer.login(mod); TestClient playerClient = TestServer.login(player)) {
			// Bans for 24 hours; the player's connection must close within five seconds.
			modClient.send(464, player.id, "Banned for a day", 24);
			assertTrue(playerClient.closedWithin(5000));
		}
		// The stored end must lie 23 to 25 hours ahead, a margin around 24 hours for run time.
		assertEquals("1", TestServer.queryStr("SELECT COUNT(*) FROM moderation_bans WHERE user_id=" + player.id
				+ " AND expires_at BETWEEN NOW() + INTERVAL 23 HOUR AND NOW() + INTERVAL 25 HOUR"));
		try (TestClient client = new TestClient(TestServer.port())) {
			client.send(206);
			client.send(415, "t-" + player.name);
			assertEquals("Banned for a day\2", client.receive(35));
		}
	}

	@Test
	public void roomAlertWithCautionInARoomWithAPetCautionsThePlayer() throws Exception {
		TestServer.start();
		TestUser mod = TestServer.createUser("petalertmod", 2);
		TestUser player = TestServer.createUser("petalerted", 1);
		int roomId = TestServer.createRoom(player.id, "Pet alert room");
		// pet id 8k+1: the first unit of the room's user map, ahead of the player it would stop the cautions before
		TestServer.sql("INSERT INTO pets(id,owner_id,name,room_id,x,y) VALUES (" + (8 * player.id + 1) + "," + player.id + ",'Rex'," + roomId + ",6,6)");
		try (TestClient modClient = TestServer.login(mod); TestClient playerClient = TestServer.login(player)) {
			modClient.enterRoom(roomId);
			playerClient.enterRoom(roomId);
			modClient.send(200, 0, 1, "Behave"); // caution
			assertEquals("Behave\2\2", playerClient.receive(161));
			// The caution is also logged as one action row for the player.
			assertEquals("1", TestServer.awaitQuery("SELECT COUNT(*) FROM system_actionlog WHERE action='caution' AND target_id=" + player.id, "1"));
		}
	}
}
