/*
 * As a room instance loads, loads each pet whose p.room_id equals the room's id and places it
 * there as a PetUnit.
 */
package jalnevia;

import org.obrarix.events.EventListener;
import org.obrarix.rooms.instances.RoomInstance;

public class RoomInstanceLoadHook implements EventListener
{
	@Override
	public boolean handle(Object subject, Object args)
	{
		RoomInstance room = (RoomInstance) subject;
		for (Pet pet : Pet.load("p.room_id=" + room.getInfo().id))
			PetUnit.place(room, pet);
		return true;
	}
}
