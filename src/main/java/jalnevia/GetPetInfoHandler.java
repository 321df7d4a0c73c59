package jalnevia;

import java.util.List;

import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetPetInfoHandler implements SessionMessageHandler
{
	/**
	 * Handles the request for pet information.
	 * The response contains, in order:
	 *
	 * int		petId
	 * string	petName
	 * int		petLevel
	 * int		petMaxLevel
	 * int		petExperienceCount
	 * int		petExperienceGoal
	 * int		petEnergyCount
	 * int		petEnergyMax
	 * int		petNutritionCount
	 * int		petNutritionMax
	 * string	petFigure
	 * int		petRespectCount
	 * int		petOwnerId
	 * int		petAgeInDays
	 * string	petOwnerName
	 *
	 * @param session The session that made this request.
	 * @param request The request message itself.
	 * @param response The response message container.
	 */
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		// An unknown pet id sends no reply at all.
		List<Pet> pets = Pet.load("p.id=" + request.readInt());
		if (pets.isEmpty())
			return;

		Pet pet = pets.get(0);

		response.init(601);
		response.appendInt(pet.id);
			response.appendStr(pet.name);
			response.appendInt(pet.level);
			// Max level is the table length, 18.
			response.appendInt(Pet.MAX_LEVEL);
			response.appendInt(pet.experience);
			// Goal is the threshold of the next level, clamped to the last entry: level 3 gives
			// LEVELS[4] = 600, level 16 and above give 51900.
			response.appendInt(Pet.LEVELS[Math.min(pet.level + 1, Pet.MAX_LEVEL - 1)]);
			response.appendInt(pet.energy);
			response.appendInt(Pet.MAX_ENERGY);
			response.appendInt(pet.nutrition);
			response.appendInt(Pet.MAX_NUTRITION);
			response.appendStr(pet.getFigure());
			response.appendInt(pet.respect); // petRespectCount
			response.appendInt(pet.ownerId);
			response.appendInt(pet.getAgeInDays());
			response.appendStr(pet.ownerName);
		session.send(response);
	}
}
