/*
 * Reports the state of one named subscription for the session's user in a ScrSendUserInfo message.
 * The reply is short and all-zero when the user has none of that kind, and longer when they do.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.users.subscriptions.UserSubscription;
import org.obrarix.util.SecurityUtil;

public class GetSubscriptionDataHandler implements SessionMessageHandler {

    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // The id is lower-cased before the lookup, so the request's casing does not affect
        // matching.
        String subId = request.readStr().toLowerCase();
        UserSubscription sub = session.getUser().getSubscription(subId);

        response.init(EServerMessage.ScrSendUserInfo);

        if (sub == null) {  // If there is no such subscription
            // The unmatched id came from the client, so it goes through SecurityUtil.filterStr
            // before being echoed back.
            response.appendStr(SecurityUtil.filterStr(subId));
            response.appendInt(0);
            response.appendBool(false);  // Never been a member
            response.appendInt(0);
        }
        else {              // If there is such a subscription for this user
            response.appendStr(sub.type.id);
            response.appendInt(sub.getDaysInMonthLeft());

            response.appendBool(true);  // Currently a member
            response.appendInt(sub.getMonthsLeft());
            response.appendBool(true);
            response.appendBool(true);

            response.appendInt(sub.type.specialRightsLevel);
        }
        session.send(response);
    }
}
