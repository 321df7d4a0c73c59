/*
 * Serializes the navigator front page, a list of NavigatorFrontpageItem entries from
 * RoomNavigator, into one NavigatorFrontPageResult message. Each entry is a category item or a
 * room item, decided by whether its category is set. The two kinds share a common header but end
 * in different trailing fields.
 */
package org.obrarix.sessions.handlers;

import java.util.List;

import org.obrarix.rooms.NavigatorFrontpageItem;
import org.obrarix.rooms.RoomNavigator;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetNavigatorFrontpage implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        List<NavigatorFrontpageItem> fpis = RoomNavigator.getInstance().getFrontpageItems();

        response.init(EServerMessage.NavigatorFrontPageResult);
        response.appendInt(fpis.size());

        for (NavigatorFrontpageItem fpi : fpis) {
            response.appendInt(fpi.id);     // These are not Room IDs, they are a separate set

            // Category items use their own name and an empty description. Room items take their
            // name and description from the linked room, so a room item needs a non-null room.
            if (fpi.category != null) {  // If this is a category item
                response.appendStr(fpi.name);
                response.appendStr("");
            }
            else {  // If this is a room item:
                response.appendStr(fpi.room.name);
                response.appendStr(fpi.room.description);
            }

            response.appendInt(fpi.bannerType);
            response.appendStr(fpi.name);
            // The image is sent only when it is marked external; otherwise an empty string takes
            // its place.
            response.appendStr(fpi.imageIsExternal ? fpi.image : "");

            // The category tail is 0, 4 and then the category id. The room tail carries the live
            // user count, the image, the files string, the capacity and the room id.
            if (fpi.category != null) {  // If we're a category item:
                response.appendInt(0);
                response.appendInt(4);
                response.appendInt(fpi.category.id);
            }
            else {  // If we're a room item:
                response.appendInt(0);

                response.appendInt(fpi.room.usersNow);
                response.appendInt(3);      // Room type
                response.appendStr(fpi.imageIsExternal ? fpi.image : "");

                response.appendInt(1337); // Owner ID
                response.appendInt(0);

                response.appendStr(fpi.room.files);
                response.appendInt(fpi.room.usersMax);
                response.appendInt(fpi.room.id);
            }
        }

        session.send(response);
    }
}
