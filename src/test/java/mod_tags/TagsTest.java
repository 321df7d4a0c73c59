/*
 * Checks that one user can read another user's tags: 263 with the user id is answered by 350.
 */
package mod_tags;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.obrarix.TestClient;
import org.obrarix.TestServer;
import org.obrarix.TestServer.TestUser;
import org.obrarix.util.WireEncoding;

public class TagsTest {

	@Test
	public void userTagsAreListed() throws Exception {
		TestUser tagged = TestServer.createUser("tags", 1);
		TestUser other = TestServer.createUser("tagseer", 1);
		TestServer.sql("INSERT INTO user_tags(user_id,tag) VALUES (" + tagged.id + ",'games'),(" + tagged.id + ",'music')");
		int room = TestServer.createRoom(tagged.id, "tags");
		try (TestClient a = TestServer.login(tagged); TestClient b = TestServer.login(other)) {
			a.enterRoom(room);
			b.enterRoom(room);
			b.send(263, tagged.id);
			// The answer holds the user id, the count 2, then games and music, each closed by \2.
			assertEquals(WireEncoding.encodeIntToStr(tagged.id) + WireEncoding.encodeIntToStr(2) + "games\2music\2", b.receive(350));
		}
	}
}
