/*
 * Answers a fuse_mod user's lookup of another user with packet 533. It carries identity, minutes
 * since registration and since the last visit, whether the user has a live session, and four
 * moderation history counters.
 */
package calrizo.msgs;

import calrizo.ModerationCenter;
import calrizo.UserModerationHistory;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionManager;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.users.User;
import org.obrarix.users.UserManager;

public class ModGetUserInfoHandler implements SessionMessageHandler {

    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        if (!session.getUser().rights.contains("fuse_mod")) {
            return;
        }

        User user = UserManager.getInstance().getUserById(request.readInt(), true);

        if (user == null) {
            return; //@todo make sure null users are handled gracefully by the client
        }

        UserModerationHistory moderationHistory = ModerationCenter.getInstance().getUserModerationHistory(user.id);

        // Users with no recorded history get a fresh UserModerationHistory, so the four counters
        // can still be written without a null check.
        if (moderationHistory == null) {
            moderationHistory = new UserModerationHistory();
        }

        // Online means the session manager holds a session for this user id.
        boolean onlineNow = SessionManager.getInstance().getSessionByUserId(user.id) != null;
        long nowTime = System.currentTimeMillis();

        response.init(533);
        // Basic user info
        response.appendInt(user.id);
        response.appendStr(user.username);
        // Elapsed milliseconds are divided as longs, so 150000 ms becomes 150 seconds and then 2
        // whole minutes before the int cast.
        response.appendInt((int) Math.ceil((nowTime - user.registeredTime) / 1000L / 60L)); // Minutes in system
        // Same arithmetic, measured from lastOnlineTime.
        response.appendInt((int) Math.ceil((nowTime - user.lastOnlineTime) / 1000L / 60L)); // Minutes since last visit
        response.appendBool(onlineNow); // Online now
        // Moderation history
        response.appendInt(moderationHistory.cfhs);
        response.appendInt(moderationHistory.abusiveCfhs);
        response.appendInt(moderationHistory.cautions);
        response.appendInt(moderationHistory.bans);

        session.send(response);
    }
}
