/*
 * Checks that :help lists only the commands whose required right the user's role holds. A test
 * command needing fuse_kick is registered, and the lists sent to a player (role 1) and an admin
 * (role 2) are compared.
 */
package pribelix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.chatcommands.ChatCmdRegistry;
import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.sessions.Session;

public class ChatCommandsTest {

	@Test
	public void helpListsOnlyTheCommandsTheUserMayUse() throws Exception {
		TestServer.start();
		TestUser player = TestServer.createUser("helpplayer", 1);
		TestUser admin = TestServer.createUser("helpadmin", 2);
		int roomId = TestServer.createRoom(player.id, "Help room");
		ChatCmdRegistry.get().register("kicktest", new ChatCommandHandler() {
			public String getDescription() { return "needs fuse_kick"; }
			public String getRequiredRight() { return "fuse_kick"; }
			public String[] getSyntax() { return null; }
			// An empty handler with no syntax is enough, since the test only reads the help list.
			public void handle(Session session, String[] args) {}
		});
		try (TestClient playerClient = TestServer.login(player); TestClient adminClient = TestServer.login(admin)) {
			playerClient.enterRoom(roomId);
			adminClient.enterRoom(roomId);
			playerClient.send(52, ":help");
			String help = playerClient.receive(810);
			assertTrue(help.contains(":about") && help.contains(":stats") && help.contains(":help"), help);
			assertFalse(help.contains(":kicktest"), help);
			adminClient.send(52, ":help");
			assertTrue(adminClient.receive(810).contains(":kicktest"));
		} finally {
			// The registry is shared by every test on the one server, so the command is removed
			// even when an assertion fails.
			ChatCmdRegistry.get().unregister("kicktest");
		}
	}
}
