package teldavex;

public final class Achievement {
	/**
	 * The level value used when the achievement is unlocked for the first time.
	 */
	public static final int START_LEVEL = 1;
	
	/**
	 * The achievement ID.
	 */
	public int id;
	/**
	 * The maximum level of this achievement.
	 * As soon as the maximum level is reached, the user can not level up this achievement anymore. This is independent of whether {@link #badgeDynamicLevel} is set.
	 */
	public int maxLevel;
	/**
	 * The achievement's badge name.
	 */
	public String badge;
	/**
	 * If this flag is set, a suffix matching the current level will be appended to the badge name.
	 */
	public boolean badgeDynamicLevel;
	
	/**
	 * The base amount of pixels that the user will receive when he gets this achievement.
	 * @see #pixelsMultiplier
	 */
	public int pixelsBase;
	/**
	 * The multiplier that is to be multiplied with the level of the achievement.
	 * @see #pixelsBase
	 */
	public float pixelsMultiplier;
	
	/**
	 * Gets the badge name at the specified achievement level.
	 * @param level the level of the achievement, which can be used as the dynamic badge suffix
	 */
	public String getBadge(int level) {
		// The level is appended as a plain decimal suffix, for example badge "ABC" at level 3
		// gives "ABC3".
		if(badgeDynamicLevel) return badge + level;
		return badge;
	}
	/**
	 * Calculates the amount of pixels that the user receives from the specified achievement level.
	 * @see #pixelsBase
	 * @see #pixelsMultiplier
	 */
	public int getPixels(int level) {
		// The float sum is truncated toward zero. For example, base 10, multiplier 2.5 and level 3
		// give (int) 17.5 = 17.
		return (int)(pixelsBase + level * pixelsMultiplier);
	}
}
