/*
 * Drives the help ticket flow with a moderator client and a player client. A call for help reaches
 * moderators, a second open call is refused, and a ticket is picked, released, picked again and
 * closed as abusive; a later call is withdrawn. A ticket sent while no moderator is online must
 * reach a moderator who logs in afterwards.
 */
package calrizo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;

public class HelpTicketTest {

	@Test
	public void ticketIsPickedReleasedAndClosedAndAnotherWithdrawn() throws Exception {
		TestServer.start();
		TestUser mod = TestServer.createUser("ticketmod", 2);
		TestUser player = TestServer.createUser("caller", 1);
		try (TestClient modClient = TestServer.login(mod); TestClient playerClient = TestServer.login(player)) {
			playerClient.send(453, "Help me", 0, 2, 0);
			// 321 answers the call: H (VL64 0) when it is accepted, I (1) when refused.
			assertEquals("H", playerClient.receive(321));
			String ticket;
			// Loops past other tickets until it reaches the one naming this player; \2 ends each
			// string.
			do {
				ticket = modClient.receive(530); // after the open tickets shown at login, if any
			} while (!ticket.contains(player.name + "\2"));
			assertTrue(ticket.contains("Help me\2"), ticket);
			int ticketId = Integer.parseInt(TestServer.queryStr("SELECT id FROM moderation_tickets WHERE sender_id=" + player.id));
			playerClient.send(453, "Again", 0, 2, 0);
			assertEquals("I", playerClient.receive(321)); // one open call at a time

			modClient.send(450, 1, ticketId);
			// Picking (450) puts the moderator's name on the ticket and releasing (451) takes it
			// off; each change arrives again as 530.
			assertTrue(modClient.receive(530).contains(mod.name + "\2"));
			modClient.send(451, 1, ticketId);
			assertFalse(modClient.receive(530).contains(mod.name + "\2"));
			modClient.send(450, 1, ticketId);
			modClient.receive(530);
			modClient.send(452, 2, 1, ticketId); // abusive
			// The player is told with 540 J, which is VL64 for 2 (64 + 8 + 2 = 74).
			assertEquals("J", playerClient.receive(540));

			playerClient.send(453, "Second call", 0, 1, 0);
			// 238 withdraws the second call, and 320 confirms it.
			playerClient.send(238);
			playerClient.receive(320);
			// The refused "Again" call left no row, so two statuses remain by id: 3 for the ticket
			// closed as abusive, 5 for the withdrawn one.
			assertEquals("3,5", TestServer.awaitQuery("SELECT GROUP_CONCAT(status ORDER BY id) FROM moderation_tickets WHERE sender_id=" + player.id, "3,5"));
			modClient.send(454, player.id);
			assertTrue(modClient.receive(533).endsWith("JIHH")); // calls, abusive, cautions, bans
		}
	}

	@Test
	public void ticketSentWhileNoModeratorIsOnlineIsShownToAModeratorWhoLogsInLater() throws Exception {
		TestServer.start();
		TestUser player = TestServer.createUser("latecaller", 1);
		TestUser mod = TestServer.createUser("latemod", 2);
		try (TestClient playerClient = TestServer.login(player)) {
			playerClient.send(453, "Anyone there?", 0, 1, 0);
			assertEquals("H", playerClient.receive(321));
			try (TestClient modClient = TestServer.login(mod)) {
				String ticket;
				do {
					ticket = modClient.receive(530); // each open ticket, this one among them
				} while (!ticket.contains(player.name + "\2"));
				assertTrue(ticket.contains("Anyone there?\2"), ticket);
			}
			playerClient.send(238); // withdrawn, not to be shown at the next logins
			playerClient.receive(320);
		}
	}
}
