/*
 * Answers a request for the room category list with one UserFlatCats message: a count, then each
 * category's id, name and an empty string, all read from the shared RoomNavigator singleton.
 */
package org.obrarix.sessions.handlers;

import java.util.Collection;

import org.obrarix.rooms.RoomCategory;
import org.obrarix.rooms.RoomNavigator;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetFlatCatsHandler
        implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        Collection<RoomCategory> categories = RoomNavigator.getInstance().getCategories();

        response.init(EServerMessage.UserFlatCats);
        // The count goes in before the entries so the client knows how many id/name/string triples
        // follow, so it must match the loop.
        response.appendInt(categories.size());

        for (RoomCategory category : categories) {
            response.appendInt(category.id);
            response.appendStr(category.name);

            response.appendStr("");
        }

        session.send(response);
    }
}
