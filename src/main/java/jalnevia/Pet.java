package jalnevia;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.sessions.messages.SerializableObject;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;

public final class Pet implements SerializableObject
{
	/**
	 * Experience thresholds indexed by level; the table has 18 entries, so the highest index is 17
	 * (51900).
	 */
	public static final int[] LEVELS =
	{
		0, 100, 200, 400, 600, 1000,
		1300, 1800, 2400, 3200, 4300,
		7200, 8500, 10100, 13300, 17500, 23000, 51900
	};

	public static final int MAX_LEVEL = LEVELS.length;
	public static final int MAX_ENERGY = 100;
	public static final int MAX_NUTRITION = 150;

	public int id;
	public String name;
	public int type;
	public String race;
	public String color;
	public int ownerId;
	public String ownerName;
	public long createdTime;
	public int level;
	public int experience;
	public int energy;
	public int nutrition;
	public int respect;
	public boolean requiresUpdate;
	public int roomId;
	public int x;
	public int y;

	/** Returns the pets of the rows (table alias p) that match the condition, with their owner's name. */
	public static List<Pet> load(String condition)
	{
		List<Pet> pets = new ArrayList<>();
		DatabaseResult row = ObraRix.getInstance().getDb().query("SELECT p.*,u.username FROM pets p JOIN users u ON u.id=p.owner_id WHERE " + condition);
		while (row.row())
		{
			Pet pet = new Pet();
			pet.id = row.getInt("id");
			pet.name = row.getString("name");
			pet.type = row.getInt("type");
			pet.race = row.getString("race");
			pet.color = row.getString("color");
			pet.ownerId = row.getInt("owner_id");
			pet.ownerName = row.getString("username");
			pet.createdTime = row.getTime("created");
			pet.level = row.getInt("level");
			pet.experience = row.getInt("experience");
			pet.energy = row.getInt("energy");
			pet.nutrition = row.getInt("nutrition");
			pet.respect = row.getInt("respect");
			pet.roomId = row.getInt("room_id");
			pet.x = row.getInt("x");
			pet.y = row.getInt("y");
			pets.add(pet);
		}
		// The result is released only after every row has been read.
		row.release();
		return pets;
	}

	/** Saves where the pet stands (room 0: in its owner's pet inventory) and its respect. */
	public void save()
	{
		// Only position and respect are written; other field changes are not persisted by this
		// call.
		ObraRix.getInstance().getDb().execute("UPDATE pets SET room_id=" + roomId + ",x=" + x + ",y=" + y + ",respect=" + respect + " WHERE id=" + id);
	}

	/** Appends the pet as it is listed in the pet inventory. */
	@Override
	public void serialize(ServerMessage msg)
	{
		msg.appendInt(id);
		msg.appendStr(name);
		msg.appendStr(getFigure());
	}

	public String getFigure()
    {
        // Fields joined by single spaces, e.g. type 3, race "1", color "ffffff" give "3 1 ffffff".
        return type + " " + race + " " + color;
    }

	public int getAgeInDays()
	{
		long age = System.currentTimeMillis() - createdTime;

		// 86400000 ms is one day; integer division truncates, so a pet under a day old is 0 days.
		return (int) (age / 86400000L);
	}

	public int getExperienceGoal()
	{
		return 0;
	}

	// Only checks whether the experience cap was reached; gaining experience is not implemented.
	public void addExperience(int exp)
	{
		// Experience at or above the last table entry (51900) is the cap.
		if (experience >= LEVELS[MAX_LEVEL - 1])
		{
			return;
		}
	}
}
