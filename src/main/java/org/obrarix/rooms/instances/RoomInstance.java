package org.obrarix.rooms.instances;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.ObraRix;
import org.obrarix.core.DynamicObject;
import org.obrarix.core.Logger;
import org.obrarix.events.Event;
import org.obrarix.items.EItemBehavior;
import org.obrarix.items.Item;
import org.obrarix.items.ItemManager;
import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.rooms.RoomModel;
import org.obrarix.rooms.pathfinding.JoehPathfinderStaticImpl;
import org.obrarix.rooms.pathfinding.PathfinderNode;
import org.obrarix.rooms.pathfinding.RotationCalculator;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionManager;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.storage.DatabaseConnection;
import org.obrarix.util.ChatUtil;

public final class RoomInstance extends DynamicObject {
   /** Pulse interval in milliseconds. */
   public static final int PULSE_INTERVAL = 470;
   /* Static events (will be passed RoomInstances to check fire params, but use a unified set of
   * handlers) */
   /** Event called when a RoomInstance is loaded. */
   public static final Event onLoad         = new Event("RoomInstance.OnLoad");
   /** Event called when a RoomInstance is unloaded. */
   public static final Event onUnload       = new Event("RoomInstance.OnUnload");
   /** Event called when a Session enters the RoomInstance. */
   public static final Event onSessionEnter = new Event("RoomInstance.OnSessionEnter");
   /** Event called when a Session exits the RoomInstance. */
   public static final Event onSessionExit  = new Event("RoomInstance.OnSessionExit");
   /** Event called when the RoomInstance pulses. */
   public static final Event onPulseBegin   = new Event("RoomInstance.OnPulseBegin");
   /**
    * Fired only after a pulse whose begin event returned true.
    */
   public static final Event onPulseEnd     = new Event("RoomInstance.OnPulseEnd");

   /* Dynamic variables */
   private final Room info;
   private final RoomModel model;
   private final RoomMap map;

   /**
    * -1 while no cycle worker holds the instance.
    */
   private int workerIndex;
   private int idleTimer;
   /**
    * Once set, it never clears. It turns addSession and removeSession into no-ops.
    */
   private boolean unloading;

   private final ConcurrentHashMap<Integer, Item> items;

   /**
    * User id to ban expiry in epoch milliseconds. It is filled only by addRoomBan and cleared on
    * load and unload.
    */
   private final ConcurrentHashMap<Integer, Long> bans;
   /**
    * User id to username, loaded from RoomManager.
    */
   private final ConcurrentHashMap<Integer, String> rights;

   /**
    * Virtual ids only grow within an instance and are never reused.
    */
   private int virtualIdCounter;
   /**
    * Keyed by user id for sessions and by the caller's key for units. A unit key equal to a user
    * id replaces that user.
    */
   private final ConcurrentHashMap<Integer, RoomUser> users;
   /**
    * Keys are lowercase usernames, for session users only.
    */
   private final ConcurrentHashMap<String, RoomUser> usersByUsername;

   public RoomInstance(Room info, RoomModel model) {
      this.info = info;
      this.model = model;
      // Sized from the model. The contents are filled by generateFloorMap during load.
      this.map = new RoomMap(model.getMaxX(), model.getMaxY());

      this.workerIndex = -1;
      this.idleTimer = 0;
      this.unloading = false;

      this.items = new ConcurrentHashMap<Integer, Item>(5);

      this.bans = new ConcurrentHashMap<Integer, Long>(0);
      this.rights = new ConcurrentHashMap<Integer, String>();
      this.virtualIdCounter = 0;
      this.users = new ConcurrentHashMap<Integer, RoomUser>(5);
      this.usersByUsername = new ConcurrentHashMap<String, RoomUser>(5);
   }

   /** Returns the info for this room instance. */
   public final Room getInfo() { return info; }
   /** Returns the model for this room instance. */
   public final RoomModel getModel() { return model; }
   /** Returns the map for this room instance. */
   public final RoomMap getMap() { return map; }
   /** Return the worker (cycle worker) this RoomInstance belongs to at the moment, or -1. */
   public final int getWorkerIndex() { return workerIndex; }
   /** Set the worker index for this RoomInstance. */
   public void setWorkerIndex(int index) { this.workerIndex = index; }
   /** Returns true if this room instance was idle for around 10 seconds or more and no session is in it or entering it. */
   public boolean requiresUnload() { final int maxIdleSeconds = 10; if (idleTimer > (maxIdleSeconds * 1000 / PULSE_INTERVAL)) return !hasSessions(); else return false; }
   /** Returns true if a session is in this room instance or entering it (between the room access and the room content). */
   private boolean hasSessions() {
      // Every authed session is scanned, so a session still entering counts before it appears in
      // users.
      for (Session session : SessionManager.getInstance().getAuthedSessions()) {
         if (session.getRoomInstance() == this)
            return true;
      }
      return false;
   }

   @Override public final String toString() { return new StringBuilder("RoomInstance #").append(info.id).toString(); }

   /* Loading and unloading */
   /**
    * Load things like rights, bans, items, and the floor plan into this room instance.
    */
   public void load() throws Exception {
     // Todo: initialize OpenCloseMap?

      bans.clear();
      rights.clear();
      // Rights are reloaded from RoomManager. Bans are not reloaded and start empty.
      rights.putAll(RoomManager.getInstance().getRightsForRoom(info.id));
      items.clear();
      for (Item item : ItemManager.getInstance().getItemsForRoom(info.id)) {
         // Each item gets its back reference to this instance before it is stored.
         item.room = this;
         items.put(item.id, item);
      }
      // onLoad fires before the floor map is generated.
      onLoad.fire(this);
      generateFloorMap();
   }

   public void unload() {
      if (unloading)
         return;
      // The flag is set before the kicks, so removeSession ignores them. The user count is zeroed
      // directly below instead.
      unloading = true;

      // Kick the remaining sessions...
      for (RoomUser user : users.values()) {
         // Units without a session, such as pets, are just dropped.
         if (user.getSession() != null)
            user.getSession().kickFromRoom(); // todo: add msg arguments?
      }
      users.clear(); usersByUsername.clear();
      rights.clear();
      bans.clear();
      if (info.usersNow > 0) {
         info.usersNow = 0;
         info.saveUserCount();
      }
      // Items are saved before the map is cleared, because the save iterates them.
      saveChangedItems();
      items.clear();
   }

   private void saveChangedItems() {
      DatabaseConnection conn = ObraRix.getInstance().getDb().getConnMgr().getConnection();
      // Without a connection nothing is saved, and the dirty flags stay set.
      if (conn == null)
         return;
      try (PreparedStatement query = conn.getInnerConnection().prepareStatement("UPDATE items SET x=?,y=?,z=?,rotation=?,wallposition=?,customdata=? WHERE id=?")) {
         for (Item item : items.values()) { // todo: bucketize items with need db update?
            if (item.requiresDbUpdate()) {
               // The setter indexes match the placeholders in the UPDATE statement.
               query.setInt(1, item.x);
               query.setInt(2, item.y);
               query.setFloat(3, item.z);
               query.setByte(4, item.rotation);
               query.setString(5, item.wallPosition);
               query.setString(6, item.customData);
               query.setInt(7, item.id);
               query.addBatch();
               item.dbUpdated();
            }
         }
         query.executeBatch();
      } catch (SQLException ex) {
         Logger.getInstance().error(this, "Error saving changed items.", ex);
      }
      // Runs after a successful batch and after a caught SQLException.
      ObraRix.getInstance().getDb().getConnMgr().releaseConnection(conn);
   }

   /* User functions */
   public RoomUser getUserByVirtualId(int virtualId) {
      // Linear scan, because the map is keyed by user id, not virtual id.
      for (RoomUser user : users.values()) {
         if (user.virtualId == virtualId)
            return user;
      }
      return null;
   }

   public RoomUser getUserByUserId(int userId) { return users.get(userId); }
   /**
    * Case-insensitive, because keys are stored lowercased.
    */
   public RoomUser getUserByUsername(String username) { return usersByUsername.get(username.toLowerCase()); }

   public RoomUser getUserOnTile(int x, int y) {
      // Returns whichever match the map yields first. Pets count too.
      for (RoomUser user : users.values()) {
         if (user.x == x && user.y == y)
            return user;
      }
      return null;
   }

   public void refreshUserOnTile(int x, int y) {
      RoomUser user = getUserOnTile(x, y);
      if (user != null) {
         // Clears sit-type statuses, then reapplies them from the items now on the tile.
         user.removeInteractiveStatuses();
         applyTileToUser(user);
         ServerMessage msg = new ServerMessage(EServerMessage.UserUpdate);
         msg.appendInt(1);
         user.appendStatusString(msg);
         broadcast(msg);
      }
   }

   /** Returns a Collection containing all the users in this instance. */
   public Collection<RoomUser> getAllUsers() { return users.values(); }
   /**
    * Creates a RoomUser-instance for the session, sets them up for this RoomInstance, puts them
    * in the appropriate hashmaps, and sends opcode 28 to all room users.
    */
   public RoomUser addSession(Session session) {
      if (unloading)
         return null;
      // The id is used up even if the teleporter lookup below fails.
      RoomUser usr = new RoomUser(virtualIdCounter++, this);
      usr.setSession(session);
      usr.setUserInfo(session.getUser());
      // 0 means entry through the door. It is reset after use, so a teleporter entry applies once.
      if (session.authenticatedTeleporterId == 0) {
         usr.x = model.doorX;
         usr.y = model.doorY;
         usr.z = model.doorZ;
         usr.headRotation = usr.bodyRotation = model.doorRotation;
      } else {
         Item tele = getItem(session.authenticatedTeleporterId);
         if (tele == null)
            return null;
         usr.x = tele.x;
         usr.y = tele.y;
         usr.z = tele.z;
         session.authenticatedTeleporterId = 0;
      }
      // Owner and rights flags are computed only in guest rooms. Elsewhere they keep their
      // defaults.
      if (info.isGuestRoom()) {
         boolean isAnyRoomOwner = usr.getUser().rights.contains("is_any_room_owner");
         usr.hasRoomOwner = isAnyRoomOwner || usr.getUser().id == info.ownerId;
         usr.hasRoomRights = usr.hasRoomOwner || rights.containsKey(usr.getUser().id);
         if (usr.hasRoomRights) {
            // Owners get the value "useradmin". Other rights holders get null.
            usr.addStatus("flatctrl", usr.hasRoomOwner ? "useradmin" : null);
         }
      }
      users.put(usr.getUser().id, usr);
      usersByUsername.put(usr.getUser().username.toLowerCase(), usr);
      {
         // The broadcast runs after the put, so the entering session also receives its own entry.
         ServerMessage msg = new ServerMessage(EServerMessage.Users);
         msg.appendInt(1);
         msg.appendObject(usr);

         broadcast(msg);
      }
      // Locking on info keeps updates to usersNow and the save from interleaving.
      synchronized (info) {
         info.usersNow++;
         info.saveUserCount();
      }
      Logger.getInstance().debug(this, String.format("User #%d (%s) entered.", usr.getUser().id, usr.getUser().username));
      return usr;
   }

   /** This method removes a user from the room, removes them from the user lists (users and
   * usersByUsername), and notifies the other users that they've left by sending opcode 29. */
   public void removeSession(Session session) {
      if (unloading)
         return;
      // A second removal finds no user, so the count is never decremented twice.
      RoomUser user = users.remove(session.getUser().id);
      usersByUsername.remove(session.getUser().username.toLowerCase());
      if (user != null) {
         user.invalidate();
         this.map.users[user.x][user.y] = false;
         {
            ServerMessage msg = new ServerMessage(EServerMessage.UserRemove);
            msg.appendStr(Integer.toString(user.virtualId));

            broadcast(msg);
         }
         synchronized (info) {
            info.usersNow--;
            info.saveUserCount();
         }
         Logger.getInstance().debug(this, String.format("User #%d (%s) exited.", user.getUser().id, user.getUser().username));
      }
   }

   /** Returns a new virtual id for a unit of this room. */
   public int nextVirtualId() { return virtualIdCounter++; }

   /** Puts a unit that is not a player (a pet) in the user list under the given key and sends opcode 28 to all room users. */
   public void addUnit(int key, RoomUser unit) {
      // usersNow and usersByUsername are left unchanged for units.
      users.put(key, unit);
      ServerMessage msg = new ServerMessage(EServerMessage.Users);
      msg.appendInt(1);
      msg.appendObject(unit);
      broadcast(msg);
   }

   /** Removes the unit with the given key and sends opcode 29 to all room users; returns the unit, or null. */
   public RoomUser removeUnit(int key) {
      RoomUser unit = users.remove(key);
      if (unit != null) {
         ServerMessage msg = new ServerMessage(EServerMessage.UserRemove);
         msg.appendStr(Integer.toString(unit.virtualId));
         broadcast(msg);
      }
      return unit;
   }

   /** Sends opcode 91 with the ringing user's name to every user with rights; returns true if anyone heard it. */
   public boolean ringDoorbell(Session ringing) {
      // The message is built once, on the first recipient, and reused.
      boolean heard = false; ServerMessage msg = null;
      for (RoomUser usr : users.values()) {
         if (usr.getSession() == null || !usr.hasRoomRights) // todo: write getRights helper method in RoomUser
            continue;
         else {
            if (msg == null) {
               msg = new ServerMessage(EServerMessage.Doorbell);
               msg.appendStr(ringing.getUser().username);
            }
            usr.getSession().send(msg);
         }
         heard = true;
      }
      return heard;
   }

   /**
    * If the session is waiting for this room for a doorbell ring, it will send opcode 41
    * or 131.
    * Todo: find out correct parameters for opcode 131 and implement:
    *       message = an error message
    *       description = the error description
    *       nameToAllow = the name of the username to set as roomError.okName so the user can
    *       re-access the room for the duration of 1 enter-attempt.
    */
   public void answerDoorbell(String username, boolean allowEnter) {
      Session session = SessionManager.getInstance().getSessionByUsername(username);
      // Acts only for a session waiting on this room id. A denial also drops any pending
      // teleporter entry.
      if (session != null && session.waitingForDoorbell == info.id) {
         if (allowEnter) {
            session.send(new ServerMessage(EServerMessage.FlatAccessible));
         } else {
            session.authenticatedTeleporterId = 0;
            session.send(new ServerMessage(EServerMessage.FlatAccessDenied));
         }
      }
   }

   /** Moderation: kick all users (except for the user that is issuing the kick action). */
   public void moderationKick(int issuerId, String message) {
      // The kicks run over a collected list. Iterating usersByUsername skips units, and the issuer
      // is excluded.
      List<RoomUser> toKick = new ArrayList<RoomUser>(0);
      for (RoomUser user : usersByUsername.values()) {
         if (user.getSession() != null && user.getUser().id != issuerId) {
            toKick.add(user);
         }
      }
      for (RoomUser user : toKick) {
         user.getSession().kickFromRoom(message);
      }
   }

   /* GENERAL */
   public void broadcast(ServerMessage msg) { broadcast(msg.getResult()); }
   public void broadcast(byte[] data) {
      Logger.getInstance().debug(this, new StringBuilder("--> ").append(new String(data)).toString());
      for (RoomUser usr : users.values()) {
         // Units without a session receive nothing.
         if (usr.getSession() != null) {
            usr.getSession().getConnection().send(data);
         }
      }
   }

   /* BANS */
   public void addRoomBan(int userId, int seconds) {
      // The long multiply keeps large values from wrapping. 3,000,000 seconds times 1000 is 3e9,
      // which is past the int maximum. A new ban replaces any earlier expiry.
      long expireTime = System.currentTimeMillis() + (seconds * 1000L);
      bans.put(userId, expireTime);
   }

   public void removeRoomBan(int userId) {
      bans.remove(userId);
   }

   public boolean userIsBanned(int userId) {
      Long expireTime = bans.get(userId);
      if (expireTime != null) {
         // Expired bans are removed lazily, when they are checked.
         if (System.currentTimeMillis() < expireTime) {
            return true;
         } else {
            removeRoomBan(userId);
         }
      }
      return false;
   }

   /* RIGHTS */
   /**
    * Adds a room rights entry for the specified user id. This doesn't check whether a user with
    * that user id exists beforehand — it just adds a flatrights entry and the rights hashmap entry.
    * Returns <code>true</code> if this is successful. If there already were rights, it returns
    * <code>false</code>.
    */
   public boolean addRights(int userId, String username) {
      // Updates the in-memory map first, then the stored rights.
      if (rights.containsKey(userId))
         return false;
      rights.put(userId, username);
      RoomManager.getInstance().addRoomRights(info.id, userId);
      return true;
   }

   /**
    * Removes a room rights entry for the specified user id. If there was no rights for
    * the user, it will return <code>false</code>. If the removal is successful, it returns
    * <code>true</code>.
    */
   public boolean removeRights(int userId) {
      if (!rights.containsKey(userId))
         return false;
      rights.remove(userId);
      RoomManager.getInstance().removeRoomRights(info.id, userId);
      return true;
   }

   public boolean userHasRights(int userId) { return rights.containsKey(userId); }
   /**
    * This is a live view of the rights map.
    */
   public Set<Map.Entry<Integer, String>> getUsersWithRights() { return rights.entrySet(); }

   public void chat(RoomUser source, String text, boolean shout) {
      source.unidle();
      ServerMessage msg = new ServerMessage(shout ? EServerMessage.Shout : EServerMessage.Chat);
      msg.appendInt(source.virtualId);
      msg.appendStr(text);
      msg.appendInt(ChatUtil.getChatGesture(text));

      broadcast(msg);
      for (RoomUser user : users.values()) {
         // The speaker is skipped by virtual id. Everyone else turns toward the speaker's tile.
         if (user.virtualId != source.virtualId)
            user.lookTo(source.x, source.y, true); // todo: lookTo → cannotOverride?
      }
   }

   /* ITEMS */
   private void generateFloorMap() {
      char[][] heightmap = this.model.getMap();
      int mapSizeX = heightmap.length;
      // The heightmap is indexed [x][y] and needs at least one column.
      int mapSizeY = heightmap[0].length;
      for (int y = 0; y < mapSizeY; y++) {
         for (int x = 0; x < mapSizeX; x++) {
            char c = heightmap[x][y];
            // A digit 0 to 9 becomes both an open state and that height. Anything else is closed
            // at height 0.
            if (c != 'x' && Character.isDigit(c)) {
               this.map.state[x][y] = RoomMap.OPEN;
               this.map.height[x][y] = Float.parseFloat(Character.toString(c));
            } else {
               this.map.state[x][y] = RoomMap.CLOSED;
               this.map.height[x][y] = 0;
            }
         }
      }
      // Items are applied over the raw heightmap, so they override the digit heights.
      for (Item obj : this.items.values()) {
         if (obj.is(EItemBehavior.FLOORITEM)) // todo: use zone marker or seperate OpenCloseMap for determining 'closedness' so items can properly influence each other
            applyFloorItemToMaps(obj, this.map.state, this.map.height, null);
      }
      // The door tile is forced open at door height last, so no item can close it.
      this.map.state[model.doorX][model.doorY] = RoomMap.OPEN;
      this.map.height[model.doorX][model.doorY] = model.doorZ;
   }

   private void applyFloorItemToMaps(Item obj, byte[][] tmpMap, float[][] tmpHeightmap, RoomTile[][] tmpRedirectMap) {
      // Triggers mark only their own tile and leave the height untouched.
      if (obj.is(EItemBehavior.TRIGGER)) {
         tmpMap[obj.x][obj.y] = RoomMap.INTERACTIVE;
         return;
      }
      for (RoomTile tile : RoomMap.getAffectedTiles(obj, true)) {
         // One out-of-range tile stops the rest of the item. Tiles handled before it keep their
         // changes.
         if (tile.x < 0 || tile.x >= tmpMap.length || tile.y < 0 || tile.y >= tmpMap[0].length) {
            Logger.getInstance().warning(this, String.format("Floor item #%d at tile [%d,%d] was outside the boundaries of the map. Floor item not applied to maps.", obj.id, obj.x, obj.y));
            return;
         }
         if (obj.z >= tmpHeightmap[tile.x][tile.y])
            tmpHeightmap[tile.x][tile.y] = obj.z;
         if (obj.is(EItemBehavior.DOOR)) {
            // Only custom data "O" opens a door tile. The height raise above applies either way.
            if (obj.customData != null && obj.customData.equals("O"))
               tmpMap[tile.x][tile.y] = RoomMap.OPEN;
            else
               tmpMap[tile.x][tile.y] = RoomMap.CLOSED;
            return;
         }
         if (obj.z >= tmpHeightmap[tile.x][tile.y]) { // todo: figure out how h bit works -- for now we assume it works how we want :)
            if (obj.is(EItemBehavior.CAN_STAND_ON_TOP)) {
               if (obj.z >= tmpHeightmap[tile.x][tile.y]) { // first time a tile was passed by this item
                  tmpMap[tile.x][tile.y] = RoomMap.OPEN;
                  // The tile becomes standable at the item's top. Example: z 0.0 and definition
                  // height 1.0 give tile height 1.0.
                  tmpHeightmap[tile.x][tile.y] = obj.z + obj.definition.height;
               }
            } else if (obj.is(EItemBehavior.CAN_SIT_ON_TOP)) {
               tmpMap[tile.x][tile.y] = RoomMap.INTERACTIVE;
            } else if (obj.is(EItemBehavior.CAN_LAY_ON_TOP)) {
               tmpMap[tile.x][tile.y] = RoomMap.INTERACTIVE;
               if (tmpRedirectMap == null) // the floor map keeps no redirects
                  continue;
               // Rotations 0 and 4 redirect each tile to the item's own y row. Other rotations
               // redirect to its x column.
               if (obj.rotation == 0 || obj.rotation == 4) {
                  tmpRedirectMap[tile.x][tile.y] = new RoomTile(tile.x, obj.y);
               } else {
                  tmpRedirectMap[tile.x][tile.y] = new RoomTile(obj.x, tile.y);
               }
            } else {
               // Plain items close a tile unless an earlier item made it interactive.
               if (tmpMap[tile.x][tile.y] != RoomMap.INTERACTIVE) // todo: not sure if this check is done by the original, but it seems logical if order of items matters
                  tmpMap[tile.x][tile.y] = RoomMap.CLOSED;
            }
         }
      }
   }

   /** Returns the item with the given id, or null if it is not in this room. */
   public Item getItem(int itemId) { return items.get(itemId); }

   /** Returns all of the items with its definition flagged with the given flag. */
   public List<Item> getItems(char behaviorFlag) {
      List<Item> items = new ArrayList<Item>();
      for (Item item : this.items.values()) {
         if (item.is(behaviorFlag))
            items.add(item);
      }
      return items;
   }

   /** Returns all floor items at the requested tile. */
   public List<Item> getFloorItemsOnTile(int x, int y) {
      List<Item> objs = new ArrayList<Item>(0);
      for (Item obj : this.items.values()) {
         if (obj.is(EItemBehavior.FLOORITEM)) {
            for (RoomTile tile : RoomMap.getAffectedTiles(obj, true)) {
               if (tile.x == x && tile.y == y)
                  objs.add(obj);
            }
         }
      }
      return objs;
   }

   public boolean placeFloorItem(Item item, int x, int y, byte rotation, Session session) {
      return moveFloorItem(item, x, y, rotation, true, session);
   }

   public boolean moveFloorItem(Item item, int x, int y, byte rotation, Session session) {
      return moveFloorItem(item, x, y, rotation, false, session);
   }

   /**
    * Places a new item on the given X, Y coordinates and with the given rotation, runs the
    * item's onPlace logic for the source Session, and updates the floor item's position in the
    * memory and database storage.
    */
   private final boolean moveFloorItem(Item item, int newX, int newY, byte newRotation, boolean isNew, Session session) {
      // New items must not already be in the room, and moved items must be. Only rotations 0, 2, 4
      // and 6 pass.
      if (item == null || (isNew && items.containsKey(item.id)) || (!isNew && !items.containsKey(item.id))) // item doesn't exist or is already placed?
         return false;
      else if (newRotation != 0 && newRotation != 2 && newRotation != 4 && newRotation != 6)
         return false;
      List<RoomTile> newTiles = RoomMap.getAffectedTiles(item.definition.length, item.definition.width, newX, newY, newRotation, true);
      for (RoomTile tile : newTiles) { // check possible
         if (!map.exists(tile.x, tile.y)) {
            return false;
         } else if (getUserOnTile(tile.x, tile.y) != null) {
            // A user on a target tile blocks the move only when the rotation is unchanged and the
            // tile is not the item's current origin, so turning in place is allowed.
            if (newRotation == item.rotation && (tile.x != item.x || tile.y != item.y))
               return false;
         }
      }
      // The start height comes from the floor map, which already includes the items placed so far.
      float newZ = this.map.height[newX][newY];
      if (!isNew) {
         // Placing the item back on its own spot and rotation fails when the map height there
         // differs from its z.
         if (item.rotation == newRotation && item.x == newX && item.y == newY) {
            if (item.z != newZ)
               return false;
         }
      }
      for (RoomTile tile : newTiles) {
         List<Item> itemsOnTile = getFloorItemsOnTile(tile.x, tile.y);
         for (Item tileItem : itemsOnTile) {
            if (tileItem.id != item.id) {
               // Every other item rising above newZ must be stackable, and newZ climbs to its top.
               // Example: a stackable item at z 0.5 with height 1.0 lifts newZ from 0 to 1.5.
               if ((tileItem.z + tileItem.definition.height) > newZ) { // tile item is higher than current newz
                  if (tileItem.is(EItemBehavior.CAN_STACK_ON_TOP)) {
                     newZ = tileItem.z + tileItem.definition.height; // update newz and apply to this
                  } else {
                     return false;
                  }
               }
            }
         }
      }
      // A computed 16.2 is stored as 15.
      final int maxItemZ = 15;
      if (newZ > maxItemZ)
         newZ = maxItemZ;
      item.room = this;
      // onPlace runs after all checks but before any position field changes, so a refusal leaves
      // x, y, z and rotation as they were.
      if (!item.onPlace(session)) // todo: pass success param?
         return false;
      // The old tiles are kept so users standing there can be re-evaluated after the move.
      int oldX = item.x, oldY = item.y;
      byte oldRotation = item.rotation;

      item.x = newX;
      item.y = newY;
      item.z = newZ;
      item.rotation = newRotation;

      // New items are written to storage at once. Moves are only flagged and saved in the batch at
      // unload.
      if (isNew) {
         items.put(item.id, item); // put it in our items map
         item.roomId = info.id;
         item.ownerId = info.ownerId;
         item.update();
      } else {
         item.requireDbUpdate();
      }

      {
         ServerMessage msg = new ServerMessage(isNew ? EServerMessage.ObjectAdd : EServerMessage.ObjectUpdate);
         msg.appendObject(item);

         broadcast(msg);
      }

      // The floor map is rebuilt before the users are refreshed, because refreshing reads the new
      // item layout.
      generateFloorMap();
      if (!isNew) {
         for (RoomTile tile : RoomMap.getAffectedTiles(item.definition.length, item.definition.width, oldX, oldY, oldRotation, true))
            refreshUserOnTile(tile.x, tile.y);
      }
      for (RoomTile tile : RoomMap.getAffectedTiles(item, true))
         refreshUserOnTile(tile.x, tile.y);
      return true;
   }

   /**
    * Places a new item on the given wall position and updates the item's position in the
    * memory and database storage.
    */
   public boolean placeWallItem(Item item, String position, Session session) {
      // No check is made on the wall position string.
      if (item == null || items.containsKey(item.id)) // item doesn't exist or is already placed?
         return false;
      item.room = this;
      if (!item.onPlace(session)) // todo: pass success param?
         return false;
      item.roomId = info.id;
      item.ownerId = info.ownerId;
      item.wallPosition = position;
      item.update();
      items.put(item.id, item);
      {
         ServerMessage msg = new ServerMessage(EServerMessage.ItemAdd);
         msg.appendObject(item);

         broadcast(msg);
      }
      return true;
   }

   /**
    * Shortcut method for invoking pickupItem(int, Session, true, false), which runs the item's
    * pickup logic for the session.
    */
   public final Item pickupItem(int itemId, Session session) { return pickupItem(itemId, session, true, false); }
   /** Deletes the item with the specified ID from storage and returns null. */
   public final Item pickupAndDeleteItem(int itemId) { return pickupItem(itemId, null, false, true); }
   /**
    * Removes the item from the room instance, removes the placement of the item on the floor
    * (it runs the onPickup(session) method on the item to see if it's allowed, if
    * 'execPickupLogic' was set to true), and broadcasts opcode 94 or 84 to the room users.
    * Returns the item if the pickup was successful.
    */
   private Item pickupItem(int itemId, Session session, boolean execPickupLogic, boolean delete) {
      Item item = getItem(itemId);
      // The delete path skips onPickup.
      if (item == null || (execPickupLogic && !item.onPickup(session))) // Item not placed in room?
         return null;
      // The item is removed before the broadcast and before the floor map is rebuilt, so the map
      // no longer contains it.
      items.remove(item.id);
      {
         ServerMessage msg = new ServerMessage();
         if (item.is(EItemBehavior.FLOORITEM)) {
            msg.init(EServerMessage.ObjectRemove);
            msg.appendStr(Integer.toString(item.id));
            msg.appendStr(""); // totalFootValue not applicable for items without calculateFootValue-flag in their definitions
            msg.appendBool(false); // expires
         } else if (item.is(EItemBehavior.WALLITEM)) {
            msg.init(EServerMessage.ItemRemove);
            msg.appendStr(Integer.toString(item.id));
            msg.appendBool(false); // expires
         }
         broadcast(msg);
      }
      // Only floor items affect the floor map and the users standing on it.
      if (item.is(EItemBehavior.FLOORITEM)) {
         generateFloorMap();
         for (RoomTile tile : RoomMap.getAffectedTiles(item, true))
            refreshUserOnTile(tile.x, tile.y);
      }
      item.room = null;
      if (delete) {
         item.delete();
         // Deleting always returns null.
         return null;
      } else {
         // Placement fields are reset, so the returned item carries no room position.
         item.roomId = 0; // todo: userId?
         item.ownerId = 0;
         item.x = 0;
         item.y = 0;
         item.z = 0f;
         item.rotation = 0;
         item.wallPosition = null;
         return item;
      }
   }

   /* CYCLING */
   /** Pulses the items and users of this room, between the pulse begin and end events. */
   public void pulse() {
      // If the begin event returns false, nothing pulses and the end event does not fire. The idle
      // counter also stays where it was.
      if (onPulseBegin.fire(this)) {
         pulseItems();
         pulseUsers();
         onPulseEnd.fire(this);
      }
   }

   private void pulseItems() {
      for (Item item : items.values()) {
         if (item.requiresPulse()) {
            item.pulse();
         }
      }
   }

   private void pulseUsers() {
      int updates = 0; boolean hasSessions = false;
      // Holds one session. The kick runs only after the update broadcast, so the step onto the
      // door is sent before the kick.
      Session sessionInDoor = null; // a Session that walked onto the door tile gets kicked
      for (RoomUser user : users.values()) {
         if (user.getSession() != null)
            hasSessions = true;
         user.pulse();
         // updates counts the flagged users. The same flag selects who gets a status string below,
         // so the count in the message matches the entries.
         if (user.requiresUpdate) {
            updates++;
            if (user.isMoving()) {
               if (user.x == user.goalX && user.y == user.goalY) { // done with this trip
                  user.clearMovement();
                  if (this.map.state[user.x][user.y] == RoomMap.INTERACTIVE) {
                     applyTileToUser(user);
                  } else if (user.x == model.doorX && user.y == model.doorY) { // reached the door
                     sessionInDoor = user.getSession();
                  }
               } else {
                  PathfinderNode next = null;
                  // The override walks straight to the goal tile in one step, without using the
                  // path list.
                  if (user.overrideNextTile) { // force walk to the goal tile even if we're not done with our trip
                     user.overrideNextTile = false;
                     next = new PathfinderNode();
                     next.X = user.goalX;
                     next.Y = user.goalY;
                  } else {
                     if (user.startNewTrip) {
                        user.startNewTrip = false;
                        // The path is computed here, inside the pulse. The flag passed is always
                        // false in this branch, so the pathfinder is used.
                        startUserMovement(user, user.goalX, user.goalY, user.overrideNextTile);
                     }
                     if (!user.path.isEmpty()) {
                        next = user.path.remove(0);
                        if (next != null) {
                           if (this.map.state[next.X][next.Y] != RoomMap.CLOSED) {
                              // A tile marked as occupied in map.users nulls the step, which sends
                              // it to the retry branch below.
                              if (this.map.users[next.X][next.Y]) {
                                 next = null; // we don't wanna walk over another user <-- todo: fix
                              } else {
                                 final boolean CROSS_DIAGONAL = true;
                                 // Diagonal shortcut. When at least two nodes are left after next,
                                 // peek at the node after it. If that node is walkable and at most
                                 // one tile away from the user in both axes, it can be reached in
                                 // one step. Example: user at (2,2), next (3,2), peeked (3,3).
                                 // This checks the corner tiles (2,3) and (3,2), and if both are
                                 // walkable the user steps straight to (3,3).
                                 if (CROSS_DIAGONAL && user.path.size() > 1) {
                                    byte X1 = 0, X2 = 0;
                                    PathfinderNode node = user.path.get(0);
                                    if (this.map.walkable(node.X, node.Y) && Math.abs(user.x - node.X) <= 1 && Math.abs(user.y - node.Y) <= 1) {
                                       if (node.X > user.x) {
                                          X1 = -1;
                                          X2 = 1;
                                       } else {
                                          X1 = 1;
                                          X2 = -1;
                                       }
                                       if (this.map.walkable(node.X + X1, node.Y) && this.map.walkable(user.x + X2, user.y)) {
                                          next = user.path.remove(0); // retrieve node again since we did a lookahead that succeeded
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  } if (next == null) { // retry, find path again!
                     if (++user.movementTries < 3) { // todo: use walkTries setting
                        user.requestNewTrip(user.goalX, user.goalY);
                     } else {
                        user.clearMovement();
                     }
                     if (this.map.state[user.x][user.y] == RoomMap.INTERACTIVE) {
                        applyTileToUser(user);
                     }
                  } else {
                     user.movementTries = 0;
                     user.nextX = next.X; user.nextY = next.Y; user.nextZ = this.map.height[next.X][next.Y];
                     user.requiresUpdate = true;
                  }
               }
            }
         }
      }
      if (updates > 0) {
         ServerMessage msg = new ServerMessage(EServerMessage.UserUpdate);
         msg.appendInt(updates);
         for (RoomUser user : users.values()) {
            if (user.requiresUpdate) {
               // nextX of -1 means no step was chosen this pulse. Only the status is sent.
               if (user.nextX == -1) {
                  user.appendStatusString(msg);
                  user.requiresUpdate = false;
                  continue;
               }
               byte rotation = RotationCalculator.calculateMoveDirection(user.x, user.y, user.nextX, user.nextY);
               user.headRotation = rotation;
               user.bodyRotation = rotation;
               user.removeInteractiveStatuses(); // todo: only run these at first move cycle of trip?
               // The "mv" status is added for this message only and then removed, so the next
               // pulse does not send it again.
               user.statuses.put("mv", new StringBuilder().append(user.nextX).append(",").append(user.nextY).append(",").append(Float.toString(user.nextZ)).toString());
               user.appendStatusString(msg);
               user.statuses.remove("mv");
               // <-- todo: set next x, y and z to find the current item id of the roller the user's coming off of; we're removing the sitting-height
               this.map.users[user.x][user.y] = false;
               // The user keeps its new tile blocked unless the room allows walkthrough.
               this.map.users[user.nextX][user.nextY] = !info.allowWalkthrough;
               // The position is committed after the status string, so the message describes the
               // move from the old tile.
               user.x = user.nextX;
               user.y = user.nextY;
               user.z = user.nextZ;
               user.nextX = -1;
            }
         }
         broadcast(msg);
      }
      // Any user with a session resets the idle counter. requiresUnload compares it against
      // 10*1000/470 = 21 in integer math, so unload needs 22 empty pulses, about 10.3 s.
      if (hasSessions) {
         this.idleTimer = 0;
         if (sessionInDoor != null)
            sessionInDoor.kickFromRoom();
      } else {
         this.idleTimer++;
      }
   }

   /** Find a path from the user's current location to the goal. */
   private void startUserMovement(RoomUser usr, int goalX, int goalY, boolean overrideNext) {
      if (!map.exists(goalX, goalY))
         return;
      if (overrideNext) {
         usr.goalX = goalX;
         usr.goalY = goalY;
         usr.overrideNextTile = true;
      } else {
         boolean interactiveTile = false;
         if (this.map.state[goalX][goalY] == RoomMap.INTERACTIVE && !this.map.users[goalX][goalY]) {
            interactiveTile = true;
            this.map.state[goalX][goalY] = RoomMap.OPEN;
         }
         boolean noDescLimit = info.isGuestRoom();
         // Guest rooms pass 100.0 as the last limit, other rooms pass 2.0.
         List<PathfinderNode> path = JoehPathfinderStaticImpl.findPath(usr.x, usr.y, goalX, goalY, this.map.state, this.map.users, this.map.height, 1.5F, noDescLimit ? 100.0F : 2.0F); // todo: use maxFallingHeight setting, and settings for standing up/sitting down and falling into items
         if (interactiveTile) this.map.state[goalX][goalY] = RoomMap.INTERACTIVE;
         // An empty path leaves the goal and the old path unchanged.
         if (!path.isEmpty()) {
            path.remove(0); // first is the tile we are on
            usr.path = path;
            usr.goalX = goalX;
            usr.goalY = goalY;
         }
      }
   }

   private void applyTileToUser(RoomUser user) {
      for (Item obj : getFloorItemsOnTile(user.x, user.y)) {
         if (applyFloorItemToUser(user, obj)) // stop after the first floor item that applies
            break;
      }
   }

   private boolean applyFloorItemToUser(RoomUser user, Item obj) {
      if (obj.is(EItemBehavior.CAN_SIT_ON_TOP)) {
         // A sitter takes the item's z and rotation and stops dancing. The "sit" value is the
         // item's definition height.
         user.z = obj.z;
         user.headRotation = obj.rotation;
         user.bodyRotation = obj.rotation;
         user.danceId = 0;
         user.addStatus("sit", Float.toString(obj.definition.height));
         return true;
      }
      return false;
   }
}
