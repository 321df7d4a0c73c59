/*
 * Holds one row of the rooms table as public fields, filled by parse from a query result and
 * written back in parts by the save methods, each running one UPDATE keyed by id. serialize writes
 * a fixed subset of the fields, plus constant placeholder values, into a server message in a set
 * order. A zero ownerId marks a public room and a positive one a guest room; compareTo orders
 * rooms by current user count.
 */
package org.obrarix.rooms;

import org.obrarix.ObraRix;
import org.obrarix.sessions.messages.SerializableObject;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

/** Represents a room. */
public final class Room implements SerializableObject, Comparable<Room> {

	/**
	 * These values are held in state, read as a byte from the state column by parse and sent as an
	 * int by serialize.
	 */
	public static final byte STATE_OPEN = 0;
	public static final byte STATE_DOORBELL = 1;
	public static final byte STATE_PASSWORD = 2;

	public int id;
	public int ownerId;
	public String ownerName;
	public String name;
	public String description;
	public String modelName;
	public String files;
	public int categoryId;
	public byte state;
	public String password;
	public int usersNow;
	public int usersMax;
	public String wallpaper;
	public String floor;
	public String landscape;
	public boolean hideWalls;
	public int rating;
	public String icon;
	public String[] tags;													// Always has at least one entry, even if empty.
	public boolean allowPets;
	public boolean allowPetsEat;
	public boolean allowWalkthrough;

	/** Checks if this Room is a public room. */
	public boolean isPublicRoom() {
		// A negative ownerId makes both this and isGuestRoom return false.
		if(ownerId == 0) {
			return true;
		}

		return false;
	}

	/** Checks if this Room is a guestroom. */
	public boolean isGuestRoom() {
		if(ownerId > 0) {
			return true;
		}

		return false;
	}

	/**	
	 * Stores the room's settings.
	 */
	public void saveSettings() {
		String tagStr = "";

		// Joins tags with single spaces, the inverse of the split in parse, so ["a","b"] is stored
		// as "a b".
		for(int x = 0; x < tags.length; x++) {
			if(x > 0)
				tagStr += " ";

			tagStr += tags[x];
		}

		// Each boolean is concatenated as the character '1' or '0'; string fields pass through
		// SQLHelper.escape while numeric fields are inserted directly.
		ObraRix.getInstance().getDb().execute(
				"UPDATE rooms SET name='" + SQLHelper.escape(name) + 
				"',description='" + SQLHelper.escape(description) +
				"',category_id=" + categoryId +
				",state=" + state +
				",password='" + SQLHelper.escape(password) + 
				"',users_max=" + usersMax +
				",icon='" + SQLHelper.escape(icon) +
				"',tags='" + SQLHelper.escape(tagStr) +
				"',allow_pets=" + (allowPets ? '1' : '0') +
				",allow_pets_eat=" + (allowPetsEat ? '1' : '0') +
				",allow_walkthrough=" + (allowWalkthrough ? '1' : '0') +
				",hide_walls=" + (hideWalls ? '1' : '0') +
				" WHERE id=" + id);
	}

	/**
	 * Stores the room's decoration - note that the wallpaper, floor and landscape strings
	 * must be set up.
	 */
	public void saveDecoration() {
		ObraRix.getInstance().getDb().execute(
				"UPDATE rooms SET wallpaper='" + SQLHelper.escape(wallpaper) +
				"',floor='" + SQLHelper.escape(floor) + 
				"',landscape='" + SQLHelper.escape(landscape) +
				"' WHERE id=" + id);
	}

	/** Stores the number of users currently in the room. */
	public void saveUserCount() {
		ObraRix.getInstance().getDb().execute("UPDATE rooms SET users_now=" + usersNow + " WHERE id=" + id);
	}

	/** Stores the room's rating. */
	public void saveRating() {
		ObraRix.getInstance().getDb().execute("UPDATE rooms SET rating=" + rating + " WHERE id=" + id);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void serialize(ServerMessage msg) {
		// A reader of the message expects these values in exactly this sequence, so inserting or
		// moving an append shifts everything after it.
		msg.appendInt(id);
		msg.appendBool(false);
		msg.appendStr(name);
		msg.appendStr(ownerName);
		msg.appendInt(state);
		msg.appendInt(usersNow);
		msg.appendInt(usersMax);
		msg.appendStr(description);
		msg.appendBool(true);
		msg.appendBool(true);
		msg.appendInt(rating);
		msg.appendInt(categoryId);
		msg.appendStr("");
		msg.appendStrList(tags);
		// icon goes in through append rather than appendStr.
		msg.append(icon);	// No string conversion needed here.
		msg.appendBool(false);
	}

	/** Parses a Room object from a single row in a database query result. */
	public static Room parse(DatabaseResult result) {
		Room room = new Room();
		room.id = result.getInt("id");
		room.ownerId = result.getInt("owner_id");

		// Guest rooms take ownerName from the joined owner column and leave files null; other
		// rooms take files and leave ownerName null.
		if(room.ownerId > 0) {
			room.ownerName = result.getString("owner");
		}
		else {
			room.files = result.getString("files");
		}

		room.name = result.getString("name");
		room.description = result.getString("description");
		room.modelName = result.getString("model_name");
		room.categoryId = result.getInt("category_id");
		room.state = result.getByte("state");
		room.password = result.getString("password");
		room.usersNow = result.getInt("users_now");
		room.usersMax = result.getInt("users_max");
		room.wallpaper = result.getString("wallpaper");
		room.floor = result.getString("floor");
		room.landscape = result.getString("landscape");
		room.hideWalls = result.getBoolean("hide_walls");
		room.rating = result.getInt("rating");
		room.icon = result.getString("icon");
		// Splitting an empty tags string yields one empty entry, which keeps tags at one or more
		// entries.
		room.tags = result.getString("tags").split(" ");
		room.allowPets = result.getBoolean("allow_pets");
		room.allowPetsEat = result.getBoolean("allow_pets_eat");
		room.allowWalkthrough = result.getBoolean("allow_walkthrough");
		return room;
	}

	/** Compares two Room objects by their number of current users. */
	@Override
	public int compareTo(Room other) {
		// Ascending by usersNow: a room with 3 users against one with 7 gives -1, so a plain sort
		// puts emptier rooms first.
		if(this.usersNow > other.usersNow) {
			return 1;
		}
		else if(this.usersNow < other.usersNow) {
			return -1;
		}

		return 0;
	}
}
