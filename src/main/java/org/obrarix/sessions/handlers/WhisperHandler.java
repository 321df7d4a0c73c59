/*
 * Parses a "receiver text" string. When the named user is in the sender's room, it sends the
 * filtered text only to the sender and that receiver. A whisper to oneself or to a name not in the
 * room is dropped without a reply.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.util.SecurityUtil;

public class WhisperHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // The limit of 2 keeps later spaces in the text: "bob hi there" gives ["bob", "hi there"],
        // while input with no space gives one element and is ignored.
        String[] data = request.readStr().split(" ", 2);
        if (data.length != 2) {
            return;
        }

        String receiverName = data[0];
        String text = SecurityUtil.filterStr(data[1]);

        if (session.inRoom()) {
            RoomUser receiver = session.getRoomInstance().getUserByUsername(receiverName);
            if (receiver == null || receiver == session.getRoomUser()) {
                return;
            }

            // The chat event fires only after a valid receiver is found, before either copy is
            // sent.
            Session.onChat.fire(session, text);

            response.init(EServerMessage.Whisper);
            response.appendInt(session.getRoomUser().virtualId);
            response.appendStr(text);
            response.appendBool(false);

            session.send(response);
            receiver.getSession().send(response);
        }
    }
}
