/*
 * Checks the ad reply 258. With the table emptied it holds two empty strings; after one row is
 * stored it holds the image URL and the click URL, each ended by \2.
 */
package pritarex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;

public class AdsTest {

	@Test
	public void adWhenStoredAndEmptyUrlsWhenNone() throws Exception {
		try (TestClient client = TestServer.login(TestServer.createUser("ads", 1))) {
			TestServer.sql("DELETE FROM room_advertisements");
			client.send(182);
			assertEquals("\2\2", client.receive(258));
			TestServer.sql("INSERT INTO room_advertisements(image_url,click_url) VALUES ('http://ads.example/a.png','http://ads.example/')");
			client.send(182);
			assertEquals("http://ads.example/a.png\2http://ads.example/\2", client.receive(258));
		}
	}
}
