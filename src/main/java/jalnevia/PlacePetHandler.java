/*
 * Places a pet from the caller's inventory on a free walkable tile of their current room, saves
 * its new position, adds its room unit, and tells the client to drop it from the inventory.
 */
package jalnevia;

import java.util.List;

import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class PlacePetHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		RoomInstance room = session.getRoomInstance();
		// Placement needs a room that allows pets, or a caller with room-owner status.
		if (room == null || !(room.getInfo().allowPets || session.getRoomUser().hasRoomOwner))
			return;

		int petId = request.readInt();
		int x = request.readInt();
		int y = request.readInt();
		// Only a pet the caller owns that sits in no room matches. A pet that is already placed,
		// or belongs to someone else, loads nothing and is ignored.
		List<Pet> pets = Pet.load("p.id=" + petId + " AND p.owner_id=" + session.getUser().id + " AND p.room_id=0");
		if (pets.isEmpty() || !room.getMap().walkable(x, y) || room.getUserOnTile(x, y) != null)
			return;

		Pet pet = pets.get(0);
		pet.roomId = room.getInfo().id;
		pet.x = x;
		pet.y = y;
		pet.save();
		PetUnit.place(room, pet);

		response.init(604); // removed from the pet inventory
		response.appendInt(pet.id);
		session.send(response);
	}
}
