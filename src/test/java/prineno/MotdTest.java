/*
 * Stores a message of the day in the module config and reloads the module so it reads it. It then
 * checks that the text arrives in message 810 at login.
 */
package prineno;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;

public class MotdTest {

	@Test
	public void messageOfTheDayReachesPlayerAtLogin() throws Exception {
		TestServer.start();
		TestServer.sql("REPLACE INTO system_moduleconfig(module,`key`,`value`) VALUES ('prineno','message','Hello from the test')");
		prineno.get().reloadConfig();
		try (TestClient client = TestServer.login(TestServer.createUser("motd", 1))) {
			assertTrue(client.receive(810).endsWith("MESSAGE OF THE DAY\r\rHello from the test\2"));
		}
	}
}
