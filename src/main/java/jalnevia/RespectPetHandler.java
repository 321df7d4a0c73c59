/*
 * Lets a user in a room spend one daily pet respect point on a pet there, then saves the raised
 * respect and broadcasts the new total to the room.
 */
package jalnevia;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class RespectPetHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		// The id is read before the checks, even when the request is then ignored.
		int petId = request.readInt();

		// A user with zero or fewer remaining points cannot give respect.
		if (!session.inRoom() || session.getUser().dailyPetRespectPoints <= 0)
			return;

		PetUnit unit = PetUnit.get(session.getRoomInstance(), petId);
		if (unit != null)
		{
			unit.pet.respect++;
			unit.pet.save();
			// A point is spent only when the pet was found in the room.
			session.getUser().dailyPetRespectPoints--;

			response.init(EServerMessage.RespectNotification);
			response.appendInt(unit.pet.id);
			response.appendInt(unit.pet.respect);
			session.getRoomInstance().broadcast(response);
		}
	}
}
