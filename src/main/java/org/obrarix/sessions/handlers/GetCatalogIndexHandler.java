/*
 * Builds the catalog index tree for the sender. The top-level pages that the catalog reports as
 * visible to the user are written after a fixed header, and each page then writes its own children
 * recursively. Visibility is checked per child, so a hidden page drops its whole subtree.
 */
package org.obrarix.sessions.handlers;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.catalog.Catalog;
import org.obrarix.catalog.CatalogPage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.users.User;

public class GetCatalogIndexHandler implements SessionMessageHandler {

	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		List<CatalogPage> indexPages = Catalog.getInstance().getVisibleIndexPagesForUser(session.getUser());

		response.init(EServerMessage.CatalogIndex);

		response.appendBool(false);
		response.appendInt(0);
		response.appendInt(0);
		response.appendInt(-1);
		response.appendStr("");

		// The count precedes the entries, and the top-level list is already filtered, so the count
		// matches what the loop writes.
		response.appendInt(indexPages.size());
		for (CatalogPage page : indexPages)
			serializePageMetaDataForUser(page, session.getUser(), response);

		session.send(response);
	}

	/**
	 * Writes one page entry, then its visible children depth-first. The children are collected
	 * before anything is written, so the child count placed ahead of them equals the number of
	 * entries that follow.
	 */
	private void serializePageMetaDataForUser(CatalogPage page, User user, ServerMessage msg) {
		List<CatalogPage> children = new ArrayList<CatalogPage>();

		for (CatalogPage child : page.pages) {
			if (child.isVisibleTo(user))
				children.add(child);
		}

		msg.appendBool(true);
		msg.appendInt(page.iconColor);
		msg.appendInt(page.iconImage);
		msg.appendInt(page.id);
		msg.appendStr(page.name);

		msg.appendInt(children.size());
		for (CatalogPage child : children)
			serializePageMetaDataForUser(child, user, msg);
	}

}
