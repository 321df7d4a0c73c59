/*
 * Builds the FurniList message listing every item in the session's item inventory and sends it in
 * one go. Each entry carries the id twice, the definition's type and sprite id, a decoration code,
 * the custom data, three permission flags plus a fixed flag, and a trailing -1. Floor items get
 * two extra fields after that.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.items.EItemBehavior;
import org.obrarix.items.Item;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetInventoryHandler implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        response.init(EServerMessage.FurniList);
        response.appendStr("S");        // Class to fetch
        response.appendInt(1);
        response.appendInt(1);
        // This count must equal the number of records the loop writes, since the client reads that
        // many.
        response.appendInt(session.getItemInventory().getItems().size());
        for (Item item : session.getItemInventory().getItems()) {
            response.appendInt(item.id);
            response.appendStr(item.definition.getType());

            response.appendInt(item.id);
            response.appendInt(item.definition.spriteId);

            // The decoration code is 2 for wallpaper sprites and 4 for floor sprites. It is 0 for
            // any other decoration and for every non-decoration item.
            if (item.definition.is(EItemBehavior.DECORATION)) {
                if (item.definition.sprite.equals("wallpaper")) {
                    response.appendInt(2);      // This is here probably to show a preview
                }
                else if (item.definition.sprite.equals("floor")) {
                    response.appendInt(4);
                }
                else {
                    response.appendInt(0);
                }
            }
            else {
                response.appendInt(0);
            }

            response.appendStr(item.customData);

            response.appendBool(item.is(EItemBehavior.ALLOW_RECYCLE));
            response.appendBool(item.is(EItemBehavior.ALLOW_TRADE));
            response.appendBool(true);          // "Trading"
            response.appendBool(item.is(EItemBehavior.ALLOW_MARKETPLACE));
            response.appendInt(-1);

            // Only floor items get these two extra fields, so a record's length differs between
            // floor and non-floor items.
            if (item.is(EItemBehavior.FLOORITEM)) {
                response.appendStr("");             // Unknown String
                response.appendInt(-1);             // Unknown Int
            }
        }
        session.send(response);
    }
}
