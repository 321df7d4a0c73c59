/*
 * Turns a remote command payload of issuer id, room id and message into a room alert through the
 * moderation center, and drops any action the center denies.
 */
package calrizo.remotecmds;

import calrizo.ModerationActionError;
import calrizo.ModerationCenter;

import org.obrarix.remote.RemoteCommandHandler;

public class RoomAlertHandler implements RemoteCommandHandler
{
	@Override
	public void handle(String payload)
    {
        // A limit of 3 keeps any further delimiters inside the message text. A payload with fewer
        // than three fields makes the index lookups below throw.
        String[] args = payload.split(ARG_DELIMITER, 3);
        int issuerId = Integer.parseInt(args[0]);
        int roomId = Integer.parseInt(args[1]);
        String message = args[2];

        try
        {
            ModerationCenter.getInstance().issueRoomAlert(issuerId, roomId, message);
        }
        catch (ModerationActionError e)
        {
            // Denied moderation actions are silently ignored.
        }
    }
}
