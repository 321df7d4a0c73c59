/*
 * Sends the logged-in user's profile as one UserObject message. It holds the id, name, figure,
 * gender, motto and real name as strings, a few zero placeholders, then the respect total and the
 * day's remaining respect points.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.users.User;

public class GetUserInfoHandler
        implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        User user = session.getUser();

        response.init(EServerMessage.UserObject);
        // The id and the single-character gender are turned into strings here, because this
        // message carries them as text rather than as integers.
        response.appendStr(Integer.toString(user.id));
        response.appendStr(user.username);
        response.appendStr(user.figure);
        response.appendStr(Character.toString(user.gender));
        response.appendStr(user.motto);
        response.appendStr(user.realName);
        response.appendInt(0); // Played games
        response.appendStr("");
        response.appendInt(0); // RprTitle
        response.appendInt(0); // AchScore
        response.appendInt(user.respect);
        response.appendInt(user.dailyRespectPoints);
        response.appendInt(user.dailyPetRespectPoints);
        session.send(response);
    }
}
