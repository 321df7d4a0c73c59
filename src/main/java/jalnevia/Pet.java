package jalnevia;

public final class Pet
{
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

	public String getFigure()
    {
        return (new StringBuilder().append(type).append(" ").append(race).append(" ").append(color)).toString();
    }

	public int getAgeInDays()
	{
		long age = System.currentTimeMillis() - createdTime;

		return (int) (age / 86400000L);
	}

	public int getExperienceGoal()
	{
		return 0;
	}

	// Only checks whether the experience cap was reached; gaining experience is not implemented.
	public void addExperience(int exp)
	{
		if (experience >= LEVELS[MAX_LEVEL - 1])
		{
			return;
		}
	}
}
