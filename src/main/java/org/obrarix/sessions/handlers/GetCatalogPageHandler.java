/*
 * Sends one catalog page to the sender after checking that the page exists, is enabled and is
 * accessible to the user. Any failed check ends the handler with no reply. It writes the page id
 * and layout, then a layout-specific block of images and texts, then every product on the page.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.catalog.Catalog;
import org.obrarix.catalog.CatalogPage;
import org.obrarix.catalog.CatalogProduct;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetCatalogPageHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		int pageId = request.readInt();

		CatalogPage page = Catalog.getInstance().getPage(pageId);

		if (page == null || !page.isEnabled || !page.isAccessibleTo(session.getUser()))
			return;

		response.init(EServerMessage.CatalogPage);

		response.appendInt(page.id);
		response.appendStr(page.layout);

		// The layout string chooses which block is written. Within each branch the integers
		// precede groups of strings. In the pets branch, for example, 2 precedes the headline and
		// teaser images and 4 precedes four texts.
		if (page.layout.equals("frontpage3")) {
			response.appendInt(3);
			response.appendStr(page.headlineImage);
			response.appendStr(page.teaserImage);
			response.appendStr("");
			response.appendInt(11);
			response.appendStr(page.text1);
			response.appendStr("");
			response.appendStr(page.text2);
			response.appendStr(page.details);
			response.appendStr("");
			// The frontpage3 block mixes page fields with fixed literal strings, so those literals
			// are the same for every page using this layout.
			response.appendStr("#FAF8CC");
			response.appendStr("#FAF8CC");
			response.appendStr("Other ways to get more credits >");
			response.appendStr("magic.credits");
		} else if (page.layout.equals("recycler_info")) {
			response.appendInt(2);
			response.appendStr(page.headlineImage);
			response.appendStr(page.teaserImage);
			response.appendInt(3);
			response.appendStr(page.text1);
			response.appendStr(page.text2);
			response.appendStr(page.details);
		} else if (page.layout.equals("recycler_prizes")) {
			response.appendInt(1);
			// recycler_prizes uses a literal headline image name instead of the page's
			// headlineImage.
			response.appendStr("catalog_recycler_headline3");
			response.appendInt(1);
			response.appendStr(page.text1);
		} else if (page.layout.equals("spaces")) {
			response.appendInt(1);
			response.appendStr(page.headlineImage);
			response.appendInt(1);
			response.appendStr(page.text1);
		} else if (page.layout.equals("recycler")) {
			response.appendInt(2);
			response.appendStr(page.headlineImage);
			response.appendStr(page.teaserImage);
			response.appendInt(1);
			// Only this call in the method passes the extra byte argument to appendStr, and every
			// other string uses the one-argument form.
			response.appendStr(page.text1, (byte) 10);
			response.appendStr(page.text2);
			response.appendStr(page.details);
		} else if (page.layout.equals("trophies")) {
			response.appendInt(1);
			response.appendStr(page.headlineImage);
			response.appendInt(2);
			response.appendStr(page.text1);
			response.appendStr(page.details);
		} else if (page.layout.equals("pets")) {
			response.appendInt(2);
			response.appendStr(page.headlineImage);
			response.appendStr(page.teaserImage);
			response.appendInt(4);
			response.appendStr(page.text1);
			response.appendStr("Give a name:");
			response.appendStr("Pick a color:");
			response.appendStr("Pick a race:");
		} else {
			response.appendInt(3);
			response.appendStr(page.headlineImage);
			response.appendStr(page.teaserImage);
			response.appendStr(page.specialImage);
			response.appendInt(3);
			response.appendStr(page.text1);
			response.appendStr(page.details);
			response.appendStr(page.teaserText);
		}

		// Products follow as a count and then one fixed-shape record each, in page order. The type
		// character is lower-cased before sending.
		response.appendInt(page.products.size());
		for (CatalogProduct product : page.products) {
			response.appendInt(product.id);
			response.appendStr(product.name);
			response.appendInt(product.costCredits);
			response.appendInt(product.costPixels);
			response.appendInt(product.costQuestPoints);
			response.appendInt(1);
			response.appendStr(Character.toLowerCase(product.getType()));
			// For products where isItem is false, 0 is sent in place of a sprite id, so
			// itemDefinition is read only for item products.
			response.appendInt(product.isItem() ? product.itemDefinition.spriteId : 0);
			response.appendStr("");
			response.appendInt(product.itemAmount);
			response.appendInt(-1);
		}

		session.send(response);
	}

}
