/*
 * Turns a remote command payload of issuer id, target user id and message into a user kick through
 * the moderation center, and drops any action the center denies.
 */
package calrizo.remotecmds;

import calrizo.ModerationActionError;
import calrizo.ModerationCenter;

import org.obrarix.remote.RemoteCommandHandler;

public class UserKickHandler implements RemoteCommandHandler
{
	@Override
	public void handle(String payload)
    {
        // A limit of 3 keeps delimiters inside the message. Non-numeric ids make parseInt throw
        // NumberFormatException, which is not caught here.
        String[] args = payload.split(ARG_DELIMITER, 3);
        int issuerId = Integer.parseInt(args[0]);
        int userId = Integer.parseInt(args[1]);
        String message = args[2];

        try
        {
            ModerationCenter.getInstance().issueUserKick(issuerId, null, userId, message);
        }
        catch (ModerationActionError e)
        {
            // Denied moderation actions are silently ignored.
        }
    }
}
