/*
 * Sends a client what it needs to draw the room it is loading, as a fixed sequence of messages on
 * one reused response buffer: guest-room decorations, item lists, entry info that differs for
 * public and guest rooms, then every user in the room. When session.enterRoom() succeeds it also
 * sends privileges, statuses, dances and carried items. The two static events let other code hook
 * in at set points.
 */
package org.obrarix.sessions.handlers;

import java.util.Collection;
import java.util.List;

import org.obrarix.events.Event;
import org.obrarix.items.EItemBehavior;
import org.obrarix.items.Item;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetRoomContentDataHandler implements SessionMessageHandler {
    /**
     * Fired after the room content was sent.
     * Event Params = [Session]
     */
    public static final Event onSendRoomContent = new Event("OnSendRoomData");

    /**
     * Event when user data was sent, called once for every user.
     * Event Params = [Session, RoomUser]
     */
    public static final Event onSendUserInfo = new Event("OnSendUserInfo");

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        RoomInstance room = session.getRoomInstance();

        // Without a room instance nothing is sent, since every later step reads room info from it.
        if (room == null)
            return;

        if (room.getInfo().isGuestRoom()) {
            // A value of "0.0" means no custom value, so that property gets no RoomProperty
            // message. Each of the three that differs goes out as its own name/value pair.
            if (!room.getInfo().wallpaper.equals("0.0")) {
                response.init(EServerMessage.RoomProperty);
                response.appendStr("wallpaper");
                response.appendStr(room.getInfo().wallpaper);
                session.send(response);
            }

            if (!room.getInfo().floor.equals("0.0")) {
                response.init(EServerMessage.RoomProperty);
                response.appendStr("floor");
                response.appendStr(room.getInfo().floor);
                session.send(response);
            }

            if (!room.getInfo().landscape.equals("0.0")) {
                response.init(EServerMessage.RoomProperty);
                response.appendStr("landscape");
                response.appendStr(room.getInfo().landscape);
                session.send(response);
            }
        }

        // Send all items of class 'I' for this room
        List<Item> items = room.getItems(EItemBehavior.WALLITEM);
        // This wall-item list goes out under a raw message number for every room type, before the
        // public/guest split below.
        response.init(30);
        response.appendInt(items.size());
        for (Item item : items)
            response.appendObject(item);
        session.send(response);

        // Guest rooms get the walls flag, the floor items, the wall items again under WallItems,
        // and an ownership flag. Public rooms get only a short entry info with the model name.
        if (!room.getInfo().isPublicRoom()) {
            // Whether the walls are hidden
            response.init(472);
            response.appendBool(room.getInfo().hideWalls);
            session.send(response);

            // Send all items of class 'S' for this room
            items = room.getItems(EItemBehavior.FLOORITEM);
            response.init(EServerMessage.FloorItems);
            response.appendInt(items.size());
            for (Item item : items)
                response.appendObject(item);
            session.send(response);

            items = room.getItems(EItemBehavior.WALLITEM);
            response.init(EServerMessage.WallItems);
            response.appendInt(items.size());
            for (Item item : items)
                response.appendObject(item);
            session.send(response);

            response.init(EServerMessage.RoomEntryInfo);
            response.appendBool(true);  // Guest room
            response.appendInt(room.getInfo().id);
            // Ownership is decided by comparing the room's ownerId with the session user's id.
            response.appendBool(room.getInfo().ownerId == session.getUser().id); // Are we the owner?
            session.send(response);
        }
        else {
            response.init(EServerMessage.RoomEntryInfo);
            response.appendBool(false);                 // Public room
            response.appendStr(room.getInfo().modelName);    // Model name
            response.appendBool(false);
            session.send(response);
        }

        // Fired after the room content is sent but before the user list, with the session as its
        // only parameter.
        onSendRoomContent.fire(session);

        // Append all users in the room
        Collection<RoomUser> users = room.getAllUsers();
        response.init(EServerMessage.Users);
        response.appendInt(users.size());
        for (RoomUser user : users) {
            response.appendObject(user);
        }
        session.send(response);

        // Statuses, dances and carried items are only sent once the user has entered the room
        if (session.enterRoom()) {
            // When enterRoom returns false, the client keeps the room and user list already sent
            // but gets none of the per-user state below.
            session.sendRoomPrivileges();
            // Append user status
            response.init(EServerMessage.UserUpdate);
            response.appendInt(users.size());
            for (RoomUser user : users)
                user.appendStatusString(response);
            session.send(response);

            // Dances are sent with message 480, carried items with 482
            for (RoomUser user : users) {
                // A dance id below 1 means no dance, so no Dance message goes out for that user.
                if (user.danceId >= 1) {
                    response.init(EServerMessage.Dance);
                    response.appendInt(user.virtualId);
                    response.appendInt(user.danceId);
                    session.send(response);
                }

                // A carried item is reported only when both the item id and its timer are
                // non-zero.
                if (user.carryItemId != 0 && user.carryItemTimer != 0) {
                    response.init(EServerMessage.CarryObject);
                    response.appendInt(user.virtualId);
                    response.appendInt(user.carryItemId);
                    session.send(response);
                }

                // Fired once for each user in the room, after that user's dance and carry
                // messages, with the session and the RoomUser as parameters.
                onSendUserInfo.fire(session, user);
            }
        }
    }
}
