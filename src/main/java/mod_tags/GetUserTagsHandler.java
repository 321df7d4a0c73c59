/*
 * Replies to a request for one room user's tags, which are read from that user's session under
 * "tags". The reply sends the user id, the tag count and each tag. Nothing is sent if the user
 * isn't in the client's room, has no session, or has no tags stored.
 */
package mod_tags;

import java.util.List;

import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetUserTagsHandler
        implements SessionMessageHandler
{
    private static final int UserTags = 350;

    @Override
    public void handle(Session client, ClientMessage msg, ServerMessage reply)
    {
        int userId = msg.readInt();

        RoomUser user = client.getRoomInstance().getUserByUserId(userId);

        if(user == null || user.getSession() == null)
        {
            return;
        }

        List<String> tags = user.getSession().get("tags");

        if(tags == null)
        {
            return;
        }

        reply.init(UserTags);
        // The id is taken from the found user, and the count precedes the strings so the list
        // length is known before the tags.
        reply.appendInt(user.getUser().id);
        reply.appendInt(tags.size());

        for (String tag : tags)
        {
            reply.appendStr(tag);
        }

        client.send(reply);
    }
}
