/*
 * Checks room chat and chat commands. Talk 52 and shout 55 reach everyone in the room, while
 * whisper 56 reaches only the sender and the named user. The second test registers a command that
 * needs the fuse_kick right. A rank 1 user's attempt goes out as plain talk, while a rank 2 user
 * gets the syntax check and then the handler's notification.
 */
package org.obrarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestServer.TestUser;
import org.obrarix.chatcommands.ChatCmdRegistry;
import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.sessions.Session;

public class ChatTest {

	@Test
	public void talkShoutAndWhisperReachTheirListeners() throws Exception {
		TestUser a = TestServer.createUser("chat", 1), b = TestServer.createUser("chat", 1), c = TestServer.createUser("chat", 1);
		int room = TestServer.createRoom(a.id, "chat");
		try (TestClient ca = TestServer.login(a); TestClient cb = TestServer.login(b); TestClient cc = TestServer.login(c)) {
			ca.enterRoom(room);
			cb.enterRoom(room);
			cc.enterRoom(room);
			ca.send(52, "hello :)");
			assertEquals("Hhello :)\2I", cb.receive(24));
			assertEquals("Hhello :)\2I", cc.receive(24));
			ca.send(55, "HEY");
			assertEquals("HHEY\2H", cc.receive(26));
			// The whisper text starts with the target's name, and the delivered text keeps only
			// what follows it.
			ca.send(56, b.name + " psst");
			assertEquals("Hpsst\2H", ca.receive(25));
			assertEquals("Hpsst\2H", cb.receive(25));
			// The third user must get no whisper within 1 s.
			assertNull(cc.receive(25, 1000));
			ca.send(52, "after");
			// Talk sent after the whisper still reaches b as normal room chat.
			assertEquals("Hafter\2H", cb.receive(24));
		}
	}

	@Test
	public void chatCommandNeedsItsRight() throws Exception {
		// The registry is shared by the whole server, so the finally block removes the command for
		// later tests.
		ChatCmdRegistry.get().register("testright", new ChatCommandHandler() {
			public String getDescription() { return "test"; }
			public String getRequiredRight() { return "fuse_kick"; }
			public String[] getSyntax() { return new String[] { "text" }; }
			public void handle(Session session, String[] args) { session.sendNotif("ran"); }
		});
		TestUser player = TestServer.createUser("chat", 1), admin = TestServer.createUser("chat", 2);
		int room = TestServer.createRoom(player.id, "cmd");
		try (TestClient cp = TestServer.login(player); TestClient ca = TestServer.login(admin)) {
			cp.enterRoom(room);
			ca.enterRoom(room);
			// The player lacks fuse_kick, so the text goes out to the admin as ordinary talk.
			cp.send(52, ":testright");
			assertEquals("H:testright\2H", ca.receive(24));
			// The player's own copy of the line is read off so that the final check sees only new
			// messages.
			cp.receive(24);
			ca.send(52, ":testright");
			// With no argument, the one-field syntax is not met.
			assertTrue(ca.receive(161).startsWith("Chatcommand recognized, but your syntax was invalid."));
			ca.send(52, ":testright now");
			assertEquals("ran\2\2", ca.receive(161));
			// The admin's command is not broadcast, so the player hears nothing within 1 s.
			assertNull(cp.receive(24, 1000));
		} finally {
			ChatCmdRegistry.get().unregister("testright");
		}
	}
}
