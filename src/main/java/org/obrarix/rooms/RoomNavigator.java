package org.obrarix.rooms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

/** Grants access to the room navigator. */
public final class RoomNavigator {
	
	private long lastRefresh;
	private final int maxAgeTime;
	private Map<Integer, RoomCategory> categories;
	private List<NavigatorFrontpageItem> frontpage;
	private final List<Room> busiestGuestRooms;
	private final List<Room> topRatedGuestRooms;
	
	
	/** Constructs a RoomNavigator with the specified refresh age time. */
	private RoomNavigator(int maxAgeSeconds) {
		// Seconds become milliseconds, e.g. 60 gives 60000. Values above 2147483 seconds overflow
		// the int.
		this.maxAgeTime = maxAgeSeconds * 1000;
		this.categories = Collections.emptyMap();
		this.frontpage = Collections.emptyList();
		this.busiestGuestRooms = new ArrayList<Room>();
		this.topRatedGuestRooms = new ArrayList<Room>();
	}
	
	/** Reloads the list of guestroom categories and frontpage items. */
	public void reload() {
		// The LinkedHashMap keeps the ordernum order of the query.
		final Map<Integer, RoomCategory> tmpCategories = new LinkedHashMap<Integer, RoomCategory>();
		final List<NavigatorFrontpageItem> tmpFrontpage = new ArrayList<NavigatorFrontpageItem>();
		DatabaseResult result;
		RoomCategory category;
		NavigatorFrontpageItem fpi;
		
		// Retrieve guestroom categories.
		result = ObraRix.getInstance().getDb().query("SELECT * FROM navigator_categories ORDER BY ordernum ASC");

		while(result.row()) {
			if(result.getBoolean("enabled")) {
				category = new RoomCategory();
				category.id = result.getInt("id");
				category.name = result.getString("name");
				category.requiredRight = result.getString("requiredright");

				// Stored as null so RoomCategory.isAccessibleTo() treats the category as open.
				if(category.requiredRight.isEmpty()) {
					category.requiredRight = null;
				}

				tmpCategories.put(category.id, category);
			}
		}

		// Retrieve frontpage items.
		result.query("SELECT id,name,bannertype,type,inner_id,image,image_src,enabled FROM navigator_frontpage ORDER BY ordernum ASC");

		while(result.row()) {
			if(result.getBoolean("enabled")) {
				fpi = new NavigatorFrontpageItem();
				fpi.id = result.getInt("id");
				fpi.name = result.getString("name");
				fpi.bannerType = result.getInt("bannertype");
				fpi.image = result.getString("image");
				fpi.imageIsExternal = result.getString("image_src").equals("external");

				final String innerType = result.getString("type");
				final int innerId = result.getInt("inner_id");

				// Look up the room info, if it's a room.
				if(innerType.equals("room")) {
					// RoomManager must exist before reload(). getRoomInfo() is called without
					// creating an instance.
					fpi.room = RoomManager.getInstance().getRoomInfo(innerId);
				}
				else { // Otherwise its a category.
					// Only enabled categories are in the map, so an item pointing to a disabled
					// one is skipped below.
					fpi.category = tmpCategories.get(innerId);
				}

				// If the room or category is missing, skip the frontpage item.
				if(fpi.room == null && fpi.category == null) {
					Logger.getInstance().warning("RoomNavigator", String.format("Frontpage item #%d (\"%s\") refers to the missing %s #%d. Item ignored.", 
							fpi.id, fpi.name, innerType, innerId));
					continue;
				}

				// Item is now ready for consumption.
				tmpFrontpage.add(fpi);
			}
		}

		result.release();
		this.categories = Collections.unmodifiableMap(tmpCategories);
		this.frontpage = Collections.unmodifiableList(tmpFrontpage);
		// Zero forces a refresh on the next getInstance(), since the new categories start with
		// empty room lists.
		this.lastRefresh = 0;
		Logger.getInstance().info("RoomNavigator", String.format("Reloaded %d guestroom categories and %d frontpage items.", this.categories(), this.frontpageItems()));
	}

	/** Checks if the navigator requires a refresh. */
	public boolean requiresRefresh() {
		// With lastRefresh at 0 the elapsed time is the whole epoch offset, so this is true.
		if((System.currentTimeMillis() - this.lastRefresh) > this.maxAgeTime) {
			return true;
		}
		else {
			return false;
		}
	}

	/** Refreshes the room navigator. */
	public void refresh() {
		DatabaseResult result;

		// Refresh each category's room list.
		for(RoomCategory category : this.categories.values()) {
			// The same list objects are cleared and refilled in place, so anyone holding one sees
			// it emptied and then repopulated.
			category.rooms.clear();
			// Up to 50 rooms per category, busiest first, then best rated.
			result = ObraRix.getInstance().getDb().query(
					"SELECT r.*,u.username AS owner FROM rooms r JOIN users u ON u.id=r.owner_id WHERE category_id=" + category.id + " ORDER BY users_now DESC,rating DESC LIMIT 50");

			while(result.row()) {
				category.rooms.add(Room.parse(result));
			}

			result.release();
		}

		// Refresh frontpage items with room links.
		for(NavigatorFrontpageItem fpi : this.frontpage) {
			// Category items need nothing here because they share the RoomCategory objects
			// refreshed above.
			if(fpi.room != null) {
				Room newInfo = RoomManager.getInstance().getRoomInfo(fpi.room.id);

				// If the room has vanished, the previous info is kept.
				if(newInfo != null) {
					fpi.room = newInfo;
				}
			}
		}
		
		// Refresh "busiest rooms".
		this.busiestGuestRooms.clear();
		result = ObraRix.getInstance().getDb().query(
				"SELECT r.*,u.username AS owner FROM rooms r JOIN users u ON u.id=r.owner_id WHERE r.owner_id > 0 ORDER BY users_now DESC LIMIT 50");
		
		while(result.row()) {
			this.busiestGuestRooms.add(Room.parse(result));
		}
		
		result.release();
		
		// Refresh "best rated rooms".
		this.topRatedGuestRooms.clear();
		result = ObraRix.getInstance().getDb().query(
				"SELECT r.*,u.username AS owner FROM rooms r JOIN users u ON u.id=r.owner_id WHERE r.owner_id > 0 ORDER BY rating DESC LIMIT 50");
		
		while(result.row()) {
			this.topRatedGuestRooms.add(Room.parse(result));
		}

		result.release();
		
		// Done refreshing!
		this.lastRefresh = System.currentTimeMillis();
		Logger.getInstance().debug("RoomNavigator", "Refreshed successfully.");
	}


	/**
	 * Returns the RoomCategory instance for the category with the ID <tt>categoryId</tt> or <tt>null</tt>
	 * if it doesn't exist.
	 */
	public RoomCategory getCategory(int categoryId) {
		return this.categories.get(categoryId);
	}

	/** Returns the number of room categories. */
	public int categories() {
		return this.categories.size();
	}
	
	/** Returns an enumerable collection of all room categories. */
	public Collection<RoomCategory> getCategories() {
		return this.categories.values();
	}

	/** Returns the number of frontpage items. */
	public int frontpageItems() {
		return this.frontpage.size();
	}

	/** Returns a list of frontpage items. */
	public List<NavigatorFrontpageItem> getFrontpageItems() {
		return this.frontpage;
	}
	
	/** Returns a list of busiest guestrooms. */
	public List<Room> getBusiestGuestRooms() {
		return this.busiestGuestRooms;
	}
	
	/** Returns a list of top rated guestrooms. */
	public List<Room> getTopRatedGuestRooms() {
		return this.topRatedGuestRooms;
	}
	
	/** Performs a room search, applying the specified filter. */
	public List<Room> getGuestRoomSearchResult(String criteria, boolean byTags) {
		ArrayList<Room> rooms = new ArrayList<Room>();
		criteria = SQLHelper.escape(criteria);
		// With byTags only the tags substring is matched. Otherwise an exact username, a name
		// prefix or a tag also matches. At most 30 rows are returned.
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT r.*,u.username AS owner FROM rooms r JOIN users u ON u.id = r.owner_id WHERE " + 
				(byTags ? "" : "u.username='" + criteria + "' OR r.name LIKE '" + criteria + "%' OR ") + "r.tags LIKE '%" + criteria + "%' LIMIT 30;");
		
		while(result.row()) {
			rooms.add(Room.parse(result));
		}
		
		result.release();
		return rooms;
	}


	//
	// STATIC INSTANCE/ACCESSOR
	//
	private static RoomNavigator instance;
	
	public static final RoomNavigator getInstance() {
		// Any call may run the refresh queries. createInstance() must have been called first.
		if(RoomNavigator.instance.requiresRefresh()) {
			RoomNavigator.instance.refresh();
		}
		
		return RoomNavigator.instance;
	}
	
	public static void createInstance(int maxAgeSeconds) {
		RoomNavigator.instance = new RoomNavigator(maxAgeSeconds);
	}
}
