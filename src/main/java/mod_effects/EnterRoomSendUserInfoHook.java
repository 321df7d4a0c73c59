/*
 * When the room user carries an "effect" value, sends the subject session a message pairing that
 * user's virtual id with the effect id.
 */
package mod_effects;

import org.obrarix.events.EventListener;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.messages.ServerMessage;

public class EnterRoomSendUserInfoHook implements EventListener
{
	@Override
	public boolean handle(Object subject, Object args)
	{
		RoomUser user = (RoomUser)args;
		if (user.has("effect"))
		{
			int effectId = (Integer)user.get("effect");
			ServerMessage msg = new ServerMessage(EEffectMessage.AvatarEffect);
			msg.appendInt(user.virtualId);
			msg.appendInt(effectId);
			((Session)subject).send(msg);
		}
		return true;
	}
}
