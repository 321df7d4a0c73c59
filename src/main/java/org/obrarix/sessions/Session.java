package org.obrarix.sessions;

import teldavex.AchievementManager;

import org.obrarix.core.DynamicObject;
import org.obrarix.core.Logger;
import org.obrarix.events.Event;
import org.obrarix.items.ItemInventory;
import org.obrarix.net.NetConnection;
import org.obrarix.net.NetManager;
import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.users.User;
import org.obrarix.users.UserManager;
import org.obrarix.users.subscriptions.SubscriptionManager;

/**
 * Represents a single network session.
 */
public final class Session extends DynamicObject implements NetConnection.ConnectionHandler {
	/**
	 * fire returns false when a listener vetoes. Authenticate, room enter and room exit act on
	 * that result; login, logout and chat ignore it.
	 */
	public static final Event onAuthenticate = new Event("Session.OnAuthenticate");
	public static final Event onLogin = new Event("Session.OnLogin");
	public static final Event onLogout = new Event("Session.OnLogout");
	public static final Event onRoomEnter = new Event("Session.OnRoomEnter");
	public static final Event onRoomExit = new Event("Session.OnRoomExit");
	
	public static final Event onChat = new Event("Session.OnChat");
	
	/** The ID of this session, assigned by the session manager. */
	public final long id;
	/** The underlying net connection belonging to this session. */
	private NetConnection conn;
	/** The timestamp of the last received message. */
	private long lastMsgTime;
	/** The reusable ServerMessage object used to send ServerMessages. */
	private ServerMessage msg;
	/** The reusable ServerMessage object to be filled in by handlers as a response. */
	private ServerMessage responseObject;
	/** The user associated with this session. */
	private User user;
	/** The access log ID assigned when the user has logged in. */
	private int accessLogId;
	/** The item inventory associated with this session. */
	private ItemInventory itemInventory;
	/** The room instance this session is currently in, which is set in goToRoom and unset in leaveRoomSilent. */
	private RoomInstance roomInstance;
	/** The representation of the user in the current room. */
	private RoomUser roomUser;
	/** The room ID a doorbell has been rung for. Used to allow a user to enter a room via doorbell. */
	public int waitingForDoorbell;
	/**
	 * Reset to 0 on every kickFromRoom, even when the room exit is vetoed.
	 */
	public int authenticatedTeleporterId;
	
	public Session(long sessionId, NetConnection conn) {
		this.id = sessionId;
		this.conn = conn;
		
		// Helpers build into msg, and handlers build into responseObject. Keeping two buffers
		// stops a helper called inside a handler from overwriting the handler's reply. Each buffer
		// holds only one message at a time.
		this.msg = new ServerMessage();
		this.responseObject = new ServerMessage();
	}
	
	/**
	 * Runs once per endSession, because the manager removes the session before calling this.
	 * conn.closed() guards against closing an already closed socket. Logout runs only for sessions
	 * that got a user.
	 */
	public void onEnd() {
		// Close the socket first
		if (!conn.closed()) {
			conn.closeSocket();
		}
		
		// Logout
		if (authenticated()) {
			this.onLogout();
			SessionManager.getInstance().removeAuthedSession(this);
		}
	}
	
	/**
	 * An unknown ticket ends the session. A veto from onAuthenticate only returns, leaving the
	 * session open and unauthenticated. Login requires a non-null role and the "fuse_login" right.
	 */
	public void authenticate(String ticket) {
		User user = UserManager.getInstance().getUserByAuthTicket(ticket);
		if (user == null) {
			SessionManager.getInstance().endSession(this.id, "invalid auth ticket");
			return;			
		}
		
		if (!onAuthenticate.fire(this, user)) {
			return;
		}
		
		// Load user subscriptions
		user.subscriptions = SubscriptionManager.getInstance().getSubscriptionsForUser(user.id);
		
		// Rebuild user rights
		user.rebuildRightsList();
		
		// Check user role and login rights
		if (user.role != null && user.rights.contains("fuse_login")) {
			// Must come before addAuthedSession, which reads getUser(). It may also end an older
			// session of the same user.
			this.user = user;
			SessionManager.getInstance().addAuthedSession(this);
			
			// The client receives rights, then 290, then InfoFeedEnable, then AuthenticationOK.
			// onLogin runs only after all four.
			msg.init(EServerMessage.UserRights);
			msg.appendInt(this.user.specialRightsLevel);	// Special rights
			msg.appendStrList(this.user.rights);			// RightsList					
			this.send(msg);
							
			msg.init(290);
			msg.appendBool(true);
			msg.appendBool(false);
			this.send(msg);
			
			msg.init(EServerMessage.InfoFeedEnable);
			msg.appendBool(true);
			this.send(msg);
			
			msg.init(EServerMessage.AuthenticationOK);
			this.send(msg);
			
			this.onLogin();
		} else {
			// No permission to login
			SessionManager.getInstance().endSession(this.id, String.format(
					"user #%d is not allowed to login because of insufficient role privileges",
					user.id));
		}
	}
	
	/**
	 * Creates itemInventory, which onLogout later clears without a null check. This holds because
	 * authenticate always calls this right after setting user.
	 */
	private void onLogin() {
		// Load achievements
		user.achievements = AchievementManager.getInstance().getAchievementsForUser(user.id);
		
		// Load inventory
		this.itemInventory = new ItemInventory(this);
		this.itemInventory.reload();
		
		// Update online status
		user.updateLastOnline();
		
		// Fire login event
		onLogin.fire(this);
	}
	
	/**
	 * Listeners see the session still in its room and with its inventory, since both are torn down
	 * afterwards.
	 */
	private void onLogout() {
		// Fire logout event
		onLogout.fire(this);
		
		// Force-leave current room, if it exists.
		this.leaveRoomSilent();
		
		// Clear inventory
		this.itemInventory.clear();
		
		// Update last online and misc info
		user.updateLastOnline();
		user.saveMisc();
	}
	
	/**
	 * Determines access to a room based on various factors.
	 * State (open, password, doorbell)
	 * Max users (fuse_enter_full_rooms)
	 * User bans
	 * @param roomId
	 * @param password
	 */
	public void tryGetRoomAccess(int roomId, String password) {
		// Leave the current room, if the user is in one
		this.leaveRoomSilent();
		RoomInstance room = RoomManager.getInstance().getRoomInstance(roomId, true);
		// If no room found, stop here
		if (room == null) {
			return;
		}
		
		// If user owns the room or has admin privs, user instantly allowed to enter
		boolean skipAccessChecks = (this.getUser().id == room.getInfo().ownerId ||
				this.getUser().rights.contains("fuse_enter_any_room"));
		
		// Owners and holders of "fuse_enter_any_room" skip the capacity, ban, password and
		// doorbell checks.
		if (!skipAccessChecks) {
			int errorCode = 0;
			if (room.getInfo().usersNow >= room.getInfo().usersMax) {
				if (!this.getUser().rights.contains("fuse_enter_full_rooms")) {
					errorCode = 1;
				}
			}
			if (room.userIsBanned(this.getUser().id)) {
				// Assigned after the capacity check, so a ban outranks a full room.
				errorCode = 4;
			}
			
			// Check for errors so far and send an error if detected
			if (errorCode != 0) {
				msg.init(EServerMessage.RoomEntryError);
				msg.appendInt(errorCode);
				this.send(msg);
				// The session already left its room above, so kickFromRoom still sends
				// CloseConnection and clears the teleporter id.
				this.kickFromRoom();
				return;
			}
						
			// A null password never matches.
			if (room.getInfo().state == Room.STATE_PASSWORD && !room.getInfo().password.equals(password)) {
				// A -100002 code denotes that an incorrect flat password was supplied.
				this.sendGenericError(-100002);
				this.kickFromRoom();
				return;
			} else if (room.getInfo().state == Room.STATE_DOORBELL) {
				if (room.ringDoorbell(this)) {
					// Records which room the ring was for, and returns without entering.
					// leaveRoomSilent resets this to 0.
					this.waitingForDoorbell = room.getInfo().id;
					
					// Poof! Doorbell!
					msg.init(EServerMessage.Doorbell);
					msg.appendStr("");
					this.send(msg);
				} else {
					// The doorbell could not be rung, so the user can't get in at this point.
					msg.init(EServerMessage.FlatAccessDenied);
					this.send(msg);
					this.kickFromRoom();
				}
				return;
			}
		}
		
		// The access checks have now passed, so send the room path in a RoomStatsTracker message.
		msg.init(EServerMessage.RoomStatsTracker);
		msg.append("/client/");
		if (room.getInfo().isPublicRoom()) {
			msg.append("public/");
			msg.append(room.getInfo().modelName);
			msg.append("/0");
		} else {
			msg.append("private/");
			msg.append(Integer.toString(room.getInfo().id));
			msg.append("/id");
		}
		this.send(msg);
		
		// Continue to the room
		this.goToRoom(roomId);
	}
	
	/**
	 * Does no access checks and does not force-load; an unloaded room is ignored. Only sets
	 * roomInstance. The user joins the room later, in enterRoom.
	 */
	public void goToRoom(int roomId) {
		// Get instance of room without force-loading
		RoomInstance instance = RoomManager.getInstance().getRoomInstance(roomId, false);
		if (instance == null) {
			return;
		}
		
		// Send the RoomReady packet, which should put the client into the loading screen for a flat.
		msg.init(EServerMessage.RoomReady);
		msg.appendStr(instance.getModel().name);
		msg.appendInt(instance.getInfo().id);
		this.send(msg);
		
		this.roomInstance = instance;
	}
	
	/**
	 * Called when the client loading screen completes, formally letting us know that the user has fully arrived in the room.
	 * This method will prepare the Room By fully initializing the user and submitting him into the room.
	 * @return true if user was submitted into the room, else false
	 */
	public boolean enterRoom() {
		// Requires goToRoom to have set roomInstance; a null instance throws here.
		this.roomUser = this.roomInstance.addSession(this);
		if (this.roomUser == null) {
			// The room did not accept the session.
			this.kickFromRoom("Invalid room entry!");
			return false;
		} else {
			if (onRoomEnter.fire(this)) {
				return true;
			}
			
			this.kickFromRoom();
			return false;
		}
	}
	
	/** Silently leaves the current room, if there exists one, without notifying the client.
	 * Returns false if the room exit event was cancelled.
	 */
	private boolean leaveRoomSilent() {
		// The doorbell wait is cleared even when not in a room or when the exit is vetoed.
		this.waitingForDoorbell = 0;
		
		if (this.roomInstance != null) {
			// On a veto, roomInstance and roomUser stay unchanged.
			if (!onRoomExit.fire(this)) {
				return false;
			}
			
			this.roomInstance.removeSession(this);
			this.roomInstance = null;
			this.roomUser = null;
		}
		return true;
	}
	
	/** Sends a CloseConnection message, thus disconnecting the user from the room, and shifting him into navigator mode.*/
	public void kickFromRoom() {
		kickFromRoom(null);
	}
	
	/** Same as kickFromRoom() without arguments, but will display a notif with the supplied text.
	 * @param text
	 */
	public void kickFromRoom(String text) {
		this.authenticatedTeleporterId = 0;
		// If the exit is vetoed, no CloseConnection or notification is sent.
		if (!this.leaveRoomSilent()) {
			return;
		}
		
		// Send the close connection message and display notification if needed.
		msg.init(EServerMessage.CloseConnection);
		this.send(msg);
		
		if (text != null) {
			sendNotif(text);
		}
	}
	
	/**
	 * Whenever a session socket receives a complete message ByteBuffer, this method will be called to handle it by
	 * retrieving the appropriate handler from the SessionMsgRegistry. Most messages only get handled when the session
	 * was authenticated, with some exceptions.
	 */
	@Override
	public void onNetNewMessage(ClientMessage msg) {
		// Messages with id 315 are ignored
		if (msg.msgId == 315) {
			return;
		}
		
		this.lastMsgTime = System.currentTimeMillis();
		Logger.getInstance().debug(this, "<-- " + msg.toString());
		
		// Clients should never send the MSG_EOF byte.
		if (msg.contains(ServerMessage.MSG_EOF)) {
			NetManager.getInstance().blacklistIp(this.getConnection().getIpAddress(), "MSG_EOF");
			SessionManager.getInstance().endSession(this.id, "MSG_EOF detected in incoming message");
			return;
		}
		
		// If not authenticated, we only allow a few msg ids to be handled.
		if (this.authenticated() || (msg.msgId == 206 || msg.msgId == 415)) {
			SessionMessageHandler handler = SessionMsgRegistry.get().lookup(msg.msgId);
			if (handler == null) {
				// Unexpected MsgId
				Logger.getInstance().warning(this,
						String.format("SessionMsgRegistry does not have an entry for msg #%d. (\"%s\")",
								msg.msgId, msg.header()));
			} else {
				System.out.println(handler.getClass().getSimpleName());
				try {
					// A throwing handler is only logged; the session stays open. The reset below
					// runs either way.
					handler.handle(this, msg, this.responseObject);
				} catch (Exception ex) {
					Logger.getInstance().error(this,
							String.format("Error handling msg #%d (\"%s\").", msg.msgId, msg.header()),
							ex);
				}
				this.responseObject.reset();
			}
		} else {
			// Invalid msg on pre-auth session
			Logger.getInstance().warning(this,
					String.format("msg #%d (\"%s\") is an invalid pre-auth msg.", msg.msgId, msg.header()));
		}
	}

	
	/**
	 * Called by the underlying NetConnection when the socket is closed, which allows the session to gracefully finish all of
	 * it's work.
	 */
	@Override
	public void onNetClose(String reason) {
		// endSession ignores ids it no longer holds, so a close after a server-side end does
		// nothing.
		SessionManager.getInstance().endSession(this.id, reason);
	}
	
	/**
	 * Sends a ServerMessage to the client, and logs the raw message to the debug log.
	 * @param msg
	 */
	public void send(ServerMessage msg) {
		Logger.getInstance().debug(this, "--> " + msg.toString());
		this.conn.send(msg.getResult());
	}
	
	public void sendGenericError(int code) {
		msg.init(EServerMessage.GenericError);
		msg.appendInt(code);
		this.send(msg);
	}
	
	/**
	 * Sends a notification message (message is shown in an alert popup)
	 * @param text
	 */
	public void sendNotif(String text) {
		sendNotif(text, null);
	}
	
	/**
	 * Sends a notification message, with an (optional) client-link URL. The client link is executed
	 * when the user clicks a button.
	 * @param text
	 * @param clientUrl
	 */
	public void sendNotif(String text, String clientUrl) {
		msg.init(EServerMessage.Notif);
		msg.appendStr(text);
		msg.appendStr(clientUrl);
		this.send(msg);
	}
	
	public void sendSystemNotif(String text) {
		msg.init(810);
		msg.appendBool(true);
		msg.appendStr(text);
		this.send(msg);
	}
	
	public void rebuildAndSendUserRights() {
		if (this.user != null) {
			user.rebuildRightsList();
			msg.init(EServerMessage.UserRights);
			msg.appendInt(user.specialRightsLevel);
			msg.appendStrList(user.rights);
			this.send(msg);
		}
	}
	
	public void sendCreditBalance() {
		msg.init(EServerMessage.CreditBalance);
		// Unlike rebuildAndSendUserRights, this has no null check and needs an authenticated
		// session.
		msg.appendStr(user.credits + ".0");
		this.send(msg);
	}
	
	public void sendPixelBalance() {
		// Sends the current pixel balance with nothing added.
		this.sendPixelsAddedNotif(0);
	}
	
	public void sendPixelsAddedNotif(int added) {
		msg.init(EServerMessage.PixelsReceivedNotification);
		msg.appendInt(this.user.pixels);
		msg.appendInt(added);
		this.send(msg);
	}
	
	/**
	 * Sends the user's room rights and room ownership to the client
	 */
	public void sendRoomPrivileges() {
		// Only grants are sent; missing rights send nothing. Both messages can go out.
		if(this.roomUser != null){
			if(roomUser.hasRoomRights) {
				msg.init(EServerMessage.YouAreController);
				this.send(msg);
			}
			if(roomUser.hasRoomOwner) {
				msg.init(EServerMessage.YouAreOwner);
				this.send(msg);
			}
		}
	}
	
	/**
	 * Getter for this session's net connection
	 * @return
	 */
	public final NetConnection getConnection() {
		return this.conn;
	}
	
	/**
	 * Getter for the UTC timestamp of the last handled incoming ClientMessage.
	 * @return
	 */
	public final long getLastMsgTime() {
		return this.lastMsgTime;
	}
	
	/**
	 * Returns true if this session has been successfully authenticated, otherwise false.
	 * @return
	 */
	public final boolean authenticated() {
		// user is set only in authenticate and never cleared, so this stays true after logout.
		return (this.user != null) ? true : false;
	}
	
	/**
	 * Getter for the User associated with this session.
	 * @return
	 */
	public final User getUser() {
		return this.user;
	}
	
	public final int getAccessLogId() {
		return this.accessLogId;
	}
	
	/** Setter for setting the access log ID. Will only be set if access log ID hasn't been set yet.
	 * @param accessLogId = The access log id to assign to this session.
	 */
	public void setAccessLogId(int accessLogId) {
		// 0 means unset, so the first non-zero id is kept and later calls are ignored.
		if (this.accessLogId == 0) {
			this.accessLogId = accessLogId;
		}
	}
	
	/**
	 * Getter for the ItemInventory for this session.
	 * @return
	 */
	public final ItemInventory getItemInventory() {
		return this.itemInventory;
	}
	
	/**
	 * Returns true if this session is currently in a room.
	 * @return
	 */
	public final boolean inRoom() {
		// True from goToRoom on, even before enterRoom creates roomUser.
		return (this.roomInstance != null) ? true : false;
	}	
	
	/**
	 * Getter for this session's current room instance.
	 * @return
	 */
	public final RoomInstance getRoomInstance() {
		return this.roomInstance;
	}
	
	/**
	 * Getter for this session's room user
	 * @return
	 */
	public final RoomUser getRoomUser() {
		return this.roomUser;
	}

	/**
	 * Returns a string representing this session, with basic informational purposes.
	 */
	@Override
	public String toString() {
		return "Session #" + this.id;
	}
}
