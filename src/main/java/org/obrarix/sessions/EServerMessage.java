/*
 * Holds the integer ids of messages the server sends. Session writes one with ServerMessage.init,
 * appends the payload fields in a fixed order, then calls send. Constants are grouped by feature
 * rather than sorted by value, and no two share a value.
 */
package org.obrarix.sessions;

public interface EServerMessage {
	/**
	 * Message Ids
	 */
	// Client setup
	public static final int Hello = 0;
	public static final int SecretKey = 1;
	/**
	 * Session sends this at login and again from rebuildAndSendUserRights, both times as the
	 * special rights level int followed by the rights string list.
	 */
	public static final int UserRights = 2;
	/**
	 * Carries no payload. authenticate sends it after UserRights and InfoFeedEnable, and only when
	 * the user's role is set and their rights include fuse_login.
	 */
	public static final int AuthenticationOK = 3;
	public static final int SessionParams = 257;
	public static final int UserObject = 5;
	public static final int Ping = 50;
	public static final int InfoFeedEnable = 517;
	public static final int Signature = 1337;

	// Ignoring users
	public static final int IgnoreResult = 419;
	public static final int IgnoredUsers = 420;
	
	// Generic
	public static final int GenericError = 33;
	/**
	 * Payload is the model name, then the room id. goToRoom sends it before storing the room
	 * instance, which enterRoom later relies on being set.
	 */
	public static final int RoomReady = 69;
	/**
	 * Payload is the text, then the client URL; the URL is null when no link is given.
	 */
	public static final int Notif = 161;
	public static final int InitCrypto = 227;
	public static final int RoomForward = 286;
	public static final int DisconnectReason = 287;
	public static final int ErrorReport = 299;
	/**
	 * kickFromRoom sends this only after leaveRoomSilent succeeds, so nothing is sent if the room
	 * exit event is cancelled.
	 */
	public static final int CloseConnection = 18;
	public static final int OpenConnection = 19;

	// Rooms
	public static final int Chat = 24;
	public static final int Whisper = 25;
	public static final int Shout = 26;
	public static final int PostItData = 48;
	public static final int PostItPlaced = 145;
	public static final int DiceValue = 90;
	public static final int PlaceObjectError = 516;
	public static final int UserTyping = 361;
	/**
	 * Payload is a path such as /client/public/<model>/0 for a public room or
	 * /client/private/42/id for private room 42. It is sent once the access checks pass.
	 */
	public static final int RoomStatsTracker = 166;
	public static final int RoomAdvertisement = 258;
	public static final int RoomEvent = 370;
	/**
	 * Code 1 means the room is full and the user lacks fuse_enter_full_rooms. Code 4 means the
	 * user is banned; the ban check runs second, so 4 replaces 1.
	 */
	public static final int RoomEntryError = 224;
	public static final int NoSuchFlat = 44;
	
	// Furniture
	public static final int FloorItems = 32;
	public static final int WallItems = 45;
	public static final int SlideObjectBundle = 230;
	public static final int Dance = 480;
	public static final int Wave = 481;
	public static final int CarryObject = 482;
	public static final int UserMottoUpdate = 484;
	public static final int Sleep = 486;
	public static final int UseObject = 488;
	
	// Room Dispatcher (UI)
	public static final int RoomProperty = 46;
	public static final int FlatAccessible = 41;
	/**
	 * Like YouAreOwner, it has no payload and is sent by sendRoomPrivileges only when the current
	 * room user holds that privilege.
	 */
	public static final int YouAreController = 42;
	public static final int YouAreNotController = 43;
	public static final int YouAreOwner = 47;
	public static final int ObjectAdd = 93;
	public static final int ObjectRemove = 94;
	public static final int ObjectUpdate = 95;
	public static final int ObjectDataUpdate = 88;
	public static final int FurniList = 140;
	public static final int FlatControllerAdded = 510;
	public static final int FlatControllerRemoved = 511;

	// Friends
	public static final int UserChange = 266;
	
	// Users
	public static final int CreditBalance = 6;
	public static final int ScrSendUserInfo = 7;
	/**
	 * Payload is the pixel total, then the amount just added. A plain balance refresh sends 0 as
	 * the added amount.
	 */
	public static final int PixelsReceivedNotification = 438;
	public static final int Users = 28;
	public static final int UserRemove = 29;
	public static final int UserUpdate = 34;
	public static final int UserBanned = 35;
	public static final int Achievements = 436;
	public static final int AchievementNotification = 437;
	public static final int UniqueMachineID = 439;
	public static final int RespectNotification = 440;
	
	// Items/Inventory
	public static final int PurchaseError = 65;
	public static final int PurchaseNotAllowed = 296;
	public static final int PurchaseOK = 67;
	public static final int NotEnoughBalance = 68;
	public static final int PurchaseGiftError = 76;
	public static final int PresentOpened = 129;
	public static final int ItemAdd = 83;
	public static final int ItemUpdate = 85;
	public static final int ItemRemove= 84;
	public static final int InventoryInsert = 98;
	public static final int InventoryRemove = 99;
	public static final int InventoryUpdate = 101;
	
	// Navigator
	public static final int Favourites = 458;
	public static final int FavouriteChanged = 459;
	public static final int NavigatorFrontPageResult = 450;
	public static final int GuestRoomSearchResult = 451;
	public static final int PopularRoomTagsResult = 452;
	public static final int GetPublicRoomFiles = 453;
	public static final int GetGuestRoomResult = 454;
	public static final int HomeRoom = 455;
	public static final int RoomInfoUpdated = 456;
	public static final int RoomIconUpdateResult = 457;
	public static final int RoomEntryInfo = 471;

	// Doorbell
	public static final int Doorbell = 91;
	/**
	 * Has no payload and is sent when the doorbell cannot be rung, followed by a kick from the
	 * room.
	 */
	public static final int FlatAccessDenied = 131;
	public static final int FlatCreated = 59;
	
	// Room Create Dialog
	public static final int CanCreateRoom = 512;
	
	// Floor Plan Editor (Layout view of the room)
	public static final int HeightMapUpdate = 219;
	public static final int FloorHeightMap = 470;
	public static final int HeightMap = 31;
	public static final int DoorOtherEndDeleted = 63;
	public static final int DoorNotInstalled = 64;
	public static final int CanCreateRoomEvent = 367;
	
	// Catalog
	public static final int UserBadges = 228;
	public static final int UserFlatCats = 221;
	public static final int FlatCat = 222;
	public static final int Badges = 229;
	public static final int CatalogIndex = 126;
	public static final int CatalogPage = 127;
	public static final int CatalogPublished = 441;
	public static final int OneWayDoorStatus = 312;
	public static final int SpriteIndex = 297;
	
	// Guestroomsettings
	public static final int RoomSettingsData = 465;
	public static final int RoomSettingsError = 466;
	public static final int RoomSettingsSaved = 467;
	public static final int RoomSettingsSaveError = 468;
}
