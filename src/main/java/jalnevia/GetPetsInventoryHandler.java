/*
 * Sends the logged-in user the pets they own that are in no room (room id 0), as a count followed
 * by each pet's own serialization.
 */
package jalnevia;

import java.util.List;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetPetsInventoryHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		List<Pet> pets = Pet.load("p.owner_id=" + session.getUser().id + " AND p.room_id=0");

		response.init(600);
		// The count goes first so the client knows how many entries follow. An empty inventory
		// sends just 0.
		response.appendInt(pets.size());
		for (Pet pet : pets)
			response.appendObject(pet);
		session.send(response);
	}
}
