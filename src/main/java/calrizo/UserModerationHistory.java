package calrizo;

/**
 * The moderation counts of a user, shown in the moderation tool.
 */
public final class UserModerationHistory {
	public int cfhs;
	public int abusiveCfhs;
	public int cautions;
	public int bans;
}
