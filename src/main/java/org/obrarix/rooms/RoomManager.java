package org.obrarix.rooms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.events.Event;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomWorker;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

/** Main manager for all things related to rooms. */
public final class RoomManager {
	
	public static final Event onGuestRoomCreate = new Event("RoomManager.OnGuestRoomCreate");
	public static final Event onGuestRoomDelete = new Event("RoomManager.OnGuestRoomDelete");
	
	private Map<String, RoomModel> models;
	private final ConcurrentHashMap<Integer, RoomInstance> instances;
	private final RoomWorker[] workers;

	/** Constructs a RoomManager with the specified worker count. */
	private RoomManager(int workerCount) {
		// Until reloadModels() runs, getModel() returns null for every name, so no instance can be
		// created.
		this.models = Collections.emptyMap();
		this.instances = new ConcurrentHashMap<Integer, RoomInstance>();
		this.workers = new RoomWorker[workerCount];

		// Spawn the required workers.
		for(int i = 0; i < workerCount; i++) {
			// The worker's index must equal its array slot, because unloadRoomInstance() finds the
			// worker through instance.getWorkerIndex().
			this.workers[i] = new RoomWorker(i, this);
			this.workers[i].start();
			Logger.getInstance().info("RoomMgr", String.format("Spawned RoomWorker #%d.", i));
		}
	}


	/** Stops all workers and unloads all room instances. */
	public void shutdown() {
		// Workers are stopped before instances are unloaded, so no worker is still updating an
		// instance while it is torn down.
		for(int i = 0; i < this.workers.length; i++) {
			this.workers[i].stop();
			this.workers[i] = null;
		}

		Logger.getInstance().info("RoomMgr", "Stopped all workers.");

		// Make all instances go poof.
		if(!this.instances.isEmpty()) {
			Logger.getInstance().info("RoomMgr", "Unloading all room instances...");

			for(RoomInstance instance : this.instances.values()) {
				instance.unload();
			}

			this.instances.clear();
			Logger.getInstance().info("RoomMgr", "All room instances unloaded.");
		}
	}

	/** Reloads the room model definitions from the database. */
	public void reloadModels() {
		// The new map is filled apart and swapped in whole, so readers see the old set or the new
		// one, never a partial one. A duplicate name keeps the last row.
		Map<String, RoomModel> tmpModels = new HashMap<String, RoomModel>();
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM roommodels");

		while(result.row()) {
			RoomModel model = new RoomModel();
			model.name = result.getString("name");
			model.doorX = result.getInt("door_x");
			model.doorY = result.getInt("door_y");
			model.doorZ = result.getFloat("door_z");
			model.doorRotation = result.getByte("door_rotation");
			model.hasSwimmingPool = result.getBoolean("has_pool");
			model.clubOnly = result.getBoolean("club_only");
			model.initMap(result.getString("heightmap"));
			tmpModels.put(model.name, model);
		}

		result.release();
		this.models = tmpModels;
		Logger.getInstance().info("RoomMgr", String.format("Reloaded %d room models.", this.models()));
	}

	/** Returns the RoomModel object with the specified name or null if it doesn't exist. */
	public RoomModel getModel(String name) {
		return this.models.get(name);
	}

	/** Returns the number of room models available. */
	public int models() {
		return this.models.size();
	}

	/** 
	 * Returns the specified RoomInstance if it is loaded or null if not.
	 * <p>
	 * If <tt>allowCreate</tt> is <tt>true</tt> an instance for the specified room is created if needed.
	 */
	public RoomInstance getRoomInstance(int roomId, boolean allowCreate) {
		// Attempt to return the instance if it's already loaded.
		RoomInstance instance = this.instances.get(roomId);

		// This lookup runs without the lock, so already loaded rooms are returned without waiting
		// on creation.
		if(instance != null) {
			return instance;
		}

		// If instance creation is allowed, do that.
		if(allowCreate) {
			// Returns null if the room row is missing, its model is unknown or loading fails.
			return this.createRoomInstance(roomId);
		}

		return null;
	}

	/** Returns the worker with the lowest load. */
	private RoomWorker getLowestLoadedWorker() {
		// bestIndex -1 makes the first worker the starting best whatever its load. Ties go to the
		// lowest index. At least one worker is needed.
		int lowest = 0;
		int bestIndex = -1;

		for(int i = 0; i < this.workers.length; i++) {
			int load = this.workers[i].load();

			if(bestIndex == -1 || load < lowest) {
				lowest = load;
				bestIndex = i;
			}
		}

		return this.workers[bestIndex];
	}

	/** Creates and returns a new instance of the specified room, or the one another thread created meanwhile. */
	private synchronized RoomInstance createRoomInstance(int roomId) {
		// Checked again under the lock because another thread may have created the instance after
		// the unlocked lookup. This keeps one instance per room.
		RoomInstance loaded = this.instances.get(roomId);

		if(loaded != null) {
			return loaded;
		}

		Room info = this.getRoomInfo(roomId);

		if(info == null) {
			return null;
		}

		RoomModel model = this.getModel(info.modelName);

		if(model == null) {
			Logger.getInstance().warning("RoomMgr", 
					String.format("Room #%d refers to the missing room model \"%s\". Could not create room instance.", info.id, info.modelName));
			return null;
		}

		RoomInstance instance = new RoomInstance(info, model);

		try {
			instance.load();
		}
		catch(Exception ex) {
			Logger.getInstance().error("RoomMgr", String.format("Error loading instance of room #%d.", roomId), ex);
			return null;
		}

		// Assign to a worker for constant updating.
		this.getLowestLoadedWorker().assign(instance);
		this.instances.put(instance.getInfo().id, instance);
		Logger.getInstance().info("RoomMgr", String.format("Created instance for room #%d.", info.id));
		return instance;
	}

	/** Unloads the specified room instance, if it is loaded. */
	public void unloadRoomInstance(int roomId) {
		// Removing it first means later lookups no longer return the instance while it unloads.
		RoomInstance instance = this.instances.remove(roomId);

		if(instance != null) {
			this.workers[instance.getWorkerIndex()].unassign(roomId);
			instance.unload();
			Logger.getInstance().info("RoomMgr", String.format("Unloaded instance of room #%d.", roomId));
		}
	}

	/** Returns the Room object of a room. */
	public Room getRoomInfo(int roomId) {
		// A loaded room's in-memory values take precedence over the stored row.
		RoomInstance instance = this.getRoomInstance(roomId, false);

		if(instance != null) {
			return instance.getInfo();
		}

		// It's not loaded, so try to fetch it from the database.
		DatabaseResult result = ObraRix.getInstance().getDb().query(
				"SELECT r.*,u.username AS owner FROM rooms r LEFT JOIN users u ON u.id=r.owner_id WHERE r.id=" + roomId);

		// The LEFT JOIN keeps rooms with no matching user, such as public rooms. No row gives
		// null.
		Room room = result.row() ? Room.parse(result) : null;
		result.release();
		return room;
	}

	/** Returns a list of guest rooms owned by the specified user. */
	public List<Room> getRoomsForUser(int userId) {
		ArrayList<Room> rooms = new ArrayList<Room>(5);
		// The inner JOIN leaves out rooms whose owner has no users row.
		DatabaseResult result = ObraRix.getInstance().getDb().query(
				"SELECT r.*,u.username AS owner FROM rooms r JOIN users u ON u.id=r.owner_id WHERE r.owner_id=" + userId);

		while(result.row()) {
			rooms.add(Room.parse(result));
		}

		result.release();
		return rooms;
	}


	/**
	 * Creates a guest room and associates it with the specified user.
	 * <p>
	 * Returns the newly created room ID.
	 */
	public int createGuestRoom(int ownerId, String name, String modelName) {
		int roomId = ObraRix.getInstance().getDb().executeReturnKey("INSERT INTO rooms(owner_id,name,model_name) VALUES (" + ownerId + 
				",'" + SQLHelper.escape(name) + "','" + SQLHelper.escape(modelName) + "')");
		
		// Only a positive key fires the create event. The key is returned either way.
		if(roomId > 0) {
			RoomManager.onGuestRoomCreate.fire(roomId);
		}
		
		return roomId;
	}

	/** Deletes the specified guestroom. */
	public void deleteGuestRoom(int roomId) {
		// The event fires and the instance is unloaded even if no row matched the ID.
		ObraRix.getInstance().getDb().execute("DELETE FROM rooms WHERE id=" + roomId);
		ObraRix.getInstance().getDb().execute("DELETE FROM room_rights WHERE room_id=" + roomId);
		ObraRix.getInstance().getDb().execute("DELETE FROM items WHERE room_id=" + roomId);

		RoomManager.onGuestRoomDelete.fire(roomId);
		this.unloadRoomInstance(roomId);
	}


	/** Returns a map containing all user IDs and usernames that have rights in the specified room. */
	public Map<Integer, String> getRightsForRoom(int roomId) {
		// Keyed by user ID, so duplicate rights rows for one user collapse into one entry.
		Map<Integer, String> users = new HashMap<Integer, String>(3);
		DatabaseResult result = ObraRix.getInstance().getDb().query(
				"SELECT user_id,username FROM room_rights JOIN users ON id=user_id WHERE room_id=" + roomId);

		while(result.row()) {
			users.put(result.getInt("user_id"), result.getString("username"));
		}

		result.release();
		return users;
	}

	/** Grants a user with rights in a room. */
	public void addRoomRights(int roomId, int userId) {
		ObraRix.getInstance().getDb().execute("INSERT INTO room_rights(room_id,user_id) VALUES(" + roomId + "," + userId + ")");
	}

	/** Removes a user with rights from a room. */
	public void removeRoomRights(int roomId, int userId) {
		ObraRix.getInstance().getDb().execute("DELETE FROM room_rights WHERE room_id=" + roomId + " AND user_id=" + userId);
	}
	
	
	/** Returns the number of instantiated rooms. */
	public int instances() {
		return this.instances.size();
	}


	//
	// STATIC INSTANCE/ACCESSOR
	//
	private static RoomManager instance;
	
	/**
	 * Null until createInstance() has been called.
	 */
	public static final RoomManager getInstance() {
		return RoomManager.instance;
	}
	
	public static void createInstance(int workerCount) {
		RoomManager.instance = new RoomManager(workerCount);
	}
}
