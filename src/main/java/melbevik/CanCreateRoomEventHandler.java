/*
 * Answers a client's query about whether it may start a room event. The reply carries a success
 * flag plus the numeric code from RoomEvent.canCreateRoomEvent, so the client can tell which check
 * failed.
 */
package melbevik;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class CanCreateRoomEventHandler
        implements SessionMessageHandler
{
    @Override
    public void handle(Session client, ClientMessage msg, ServerMessage reply)
    {
        int err = RoomEvent.canCreateRoomEvent(client);

        reply.init(EServerMessage.CanCreateRoomEvent);
        reply.appendBool(err == RoomEvent.ERROR_NONE);
        reply.appendInt(err);
        client.send(reply);
    }
}
