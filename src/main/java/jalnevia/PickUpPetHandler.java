/*
 * Moves a placed pet from the caller's current room back to its owner's inventory, saves that, and
 * notifies the owner if they have a session.
 */
package jalnevia;

import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionManager;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class PickUpPetHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		RoomInstance room = session.getRoomInstance();
		if (room == null)
			return;

		PetUnit unit = PetUnit.get(room, request.readInt());
		// Only the pet's owner or a user with room-owner status may pick it up. Anyone else is
		// ignored without a reply.
		if (unit == null || (unit.pet.ownerId != session.getUser().id && !session.getRoomUser().hasRoomOwner))
			return;

		// The unit is removed by the negated pet id, so pet 7 is removed as -7.
		room.removeUnit(-unit.pet.id);
		unit.pet.roomId = 0;
		unit.pet.save();

		// The notice goes to the owner's session rather than the caller's, since a room owner may
		// pick up another user's pet. If the owner is offline, only the saved room id changes.
		Session owner = SessionManager.getInstance().getSessionByUserId(unit.pet.ownerId);
		if (owner != null)
		{
			response.init(603); // added to the pet inventory
			response.appendObject(unit.pet);
			owner.send(response);
		}
	}
}
