package jalnevia;

import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.messages.ServerMessage;

/** A pet standing in a room: a unit of type 2, kept in the room's user list under the key -pet.id. */
public final class PetUnit extends RoomUser
{
	public final Pet pet;

	private PetUnit(RoomInstance room, Pet pet)
	{
		super(room.nextVirtualId(), room);
		this.pet = pet;
		this.x = pet.x;
		this.y = pet.y;
		this.z = Character.getNumericValue(room.getModel().getMap()[pet.x][pet.y]);
		this.requiresUpdate = true;
	}

	/** Puts the pet in the room, where its x and y say. */
	public static void place(RoomInstance room, Pet pet)
	{
		room.addUnit(-pet.id, new PetUnit(room, pet));
	}

	/** Returns the unit of the pet with this id in the room, or null. */
	public static PetUnit get(RoomInstance room, int petId)
	{
		return (PetUnit) room.getUserByUserId(-petId);
	}

	@Override
	public void serialize(ServerMessage msg)
	{
		msg.appendInt(pet.id);
		msg.appendStr(pet.name);
		msg.appendStr("");
		msg.appendStr(pet.getFigure());
		msg.appendInt(virtualId);
		msg.appendInt(x);
		msg.appendInt(y);
		msg.appendStr(Float.toString(z));
		msg.appendInt(2);
		msg.appendInt(2);
	}
}
