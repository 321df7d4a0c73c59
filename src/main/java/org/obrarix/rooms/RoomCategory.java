package org.obrarix.rooms;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.users.User;

/** 
 * Represents a guestroom category as defined in the database.
 * <p>
 * Note that instances of this class (and subsequently the <tt>rooms</tt> list) are reused each
 * <tt>RoomNavigator.refresh()</tt> call.
 */
public final class RoomCategory {

	public int id;
	public String name;
	public String requiredRight;
	public List<Room> rooms = new ArrayList<Room>();
	

	/** Checks if the specified user can access this category. */
	public boolean isAccessibleTo(User user) {
		// A null right opens the category to any user. RoomNavigator.reload() turns an empty
		// column value into null.
		if(this.requiredRight == null) {
			return true;
		}

		return user.rights.contains(this.requiredRight);
	}
}
