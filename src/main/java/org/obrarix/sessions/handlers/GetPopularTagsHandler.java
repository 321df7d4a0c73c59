/*
 * Replies with a PopularRoomTagsResult holding a fixed one-entry tag array, with each tag paired
 * with a count.
 */
package org.obrarix.sessions.handlers;

import java.util.Random;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetPopularTagsHandler
        implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // Fixed tag list with random counts until there is a tag system
        String[] tags = { "obrarix" };

        response.init(EServerMessage.PopularRoomTagsResult);
        response.appendInt(tags.length);
        for (String tag : tags) {
            response.appendStr(tag);
            // nextInt(5) returns 0 to 4, so each count lands between 1 and 5. A new value is drawn
            // on every request.
            response.appendInt(new Random().nextInt(5) + 1);
        }
        session.send(response);
    }
}
