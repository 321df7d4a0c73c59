package org.obrarix.rooms;

/**
 * An item on the navigator's front page, showing a room or a category.
 */
public final class NavigatorFrontpageItem {
	/**
	 * Whichever of room and category is non-null decides what this item shows.
	 */
	public int id;
	public String name;
	public int bannerType;
	public String image;
	public boolean imageIsExternal;
	/** The room shown, or null when this item shows a category. */
	public Room room;
	/** The category shown, or null when this item shows a room. */
	public RoomCategory category;
}
