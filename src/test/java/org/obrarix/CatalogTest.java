/*
 * Checks buying from the catalog. Setup starts the server through ItemsTest.definitions and adds
 * one page with four products: shelves for 3 credits, wallpaper for 10 pixels, a poster for 500
 * credits and a product with definition 0. A new user has 100 credits and 50 pixels, as the
 * refused test confirms. One test buys twice and checks balances and inventory after a new login;
 * the other tries the poster the user cannot afford.
 */
package org.obrarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.obrarix.ItemsTest.vl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.obrarix.TestServer.TestUser;
import org.obrarix.catalog.Catalog;

public class CatalogTest {

	/** Test input: a top page with a product for credits, one for pixels, one nobody can pay and one that is no item. */
	@BeforeAll
	static void input() throws Exception {
		ItemsTest.definitions();
		TestServer.sql("INSERT IGNORE INTO catalog_pages (id,parent_id,name,layout,text1) VALUES (30201,-1,'Test furni','default_3x3','Buy furni')");
		// Product 30202 sells definition 30203, the wallpaper, and 30203 sells the poster
		// definition 30202. club_month has definition 0.
		TestServer.sql("INSERT IGNORE INTO catalog_products (id,page_id,name,definition_id,cost_credits,cost_pixels) VALUES (30201,30201,'shelves_norja',30201,3,0),"
				+ "(30202,30201,'wallpaper',30203,0,10),(30203,30201,'poster_gold',30202,500,0),(30204,30201,'club_month',0,20,0)");
		Catalog.getInstance().reload();
	}

	@Test
	public void playerBrowsesBuysAndKeepsTheItemsAfterANewLogin() throws Exception {
		TestUser user = TestServer.createUser("cata", 1);
		try (TestClient client = TestServer.login(user)) {
			client.send(101);
			assertTrue(client.receive(126).contains(vl(30201) + "Test furni\2"));
			client.send(102, 30201);
			String page = client.receive(127);
			assertTrue(page.startsWith(vl(30201) + "default_3x3\2") && page.contains("poster_gold\2") && page.contains("club_month\2"), page);
			// The answers 612 and 620 are only read off before buying.
			client.send(3011);
			client.receive(612);
			client.send(473);
			client.receive(620);
			// 100 takes the page id, the product id and extra data.
			client.send(100, 30201, 30201, "");
			// 100 credits minus 3 for the shelves leaves 97.0.
			assertEquals("97.0\2", client.receive(6));
			assertTrue(client.receive(67).startsWith(vl(30201) + "shelves_norja\2"));
			// The extra data "101" is the wallpaper value that the later inventory shows.
			client.send(100, 30201, 30202, "101");
			// 50 pixels minus 10 leaves 40, followed by 0.
			assertEquals(vl(40) + vl(0), client.receive(438));
			client.receive(67);
		}
		assertEquals("97 40", TestServer.awaitQuery("SELECT CONCAT(credits,' ',pixels) FROM users WHERE id=" + user.id, "97 40"));
		try (TestClient client = TestServer.login(user)) {
			client.send(404);
			String inventory = client.receive(140);
			// The new session must list both bought items, with the wallpaper still carrying 101.
			assertTrue(inventory.startsWith("S\2II" + vl(2)) && inventory.contains("101\2"), inventory);
		}
	}

	@Test
	public void aPurchaseTheUserCannotPayIsRefusedAndNotBilled() throws Exception {
		TestUser user = TestServer.createUser("poor", 1);
		try (TestClient client = TestServer.login(user)) {
			client.send(100, 30201, 30203, "");
			// 500 credits against a balance of 100 means no item message 67 within 1.5 s.
			assertNull(client.receive(67, 1500));
		}
		assertEquals("100 50", TestServer.queryStr("SELECT CONCAT(credits,' ',pixels) FROM users WHERE id=" + user.id));
		assertEquals("0", TestServer.queryStr("SELECT COUNT(*) FROM items WHERE owner_id=" + user.id));
	}
}
