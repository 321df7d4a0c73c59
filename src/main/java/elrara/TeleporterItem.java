/*
 * Pairs teleporter items so that a user stepping into one reappears at its partner. Buying one
 * creates a second item from the same definition, and each stores the other's id in customData. A
 * first click walks the user to the front tile, and a second click locks them and walks them in.
 * onTimeout then runs twice: the first pass checks the link and sets isWaiting, and the second
 * moves the user within the room or requests the partner's room.
 */
package elrara;

import java.util.List;

import org.obrarix.items.InteractableItem;
import org.obrarix.items.Item;
import org.obrarix.items.ItemManager;
import org.obrarix.rooms.instances.RoomTile;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;

public final class TeleporterItem extends InteractableItem {
	
	private boolean isWaiting = false;

	@Override
	public void onPurchase(String customData, List<Item> extraItems) {
		Item tele2 = definition.newInstance();
		tele2.ownerId = this.ownerId;
		tele2.customData = Integer.toString(this.id);

		ItemManager.getInstance().storeItem(tele2);
		
		this.customData = Integer.toString(tele2.id);
		this.update();
		
		extraItems.add(tele2);
	}
	
	@Override
	public void onTrigger(Session session, int newState) {
		RoomUser user = session.getRoomUser();
		if(!user.canMove()) return;
		
		RoomTile frontTile = this.getTileInFront();
		if(!user.at(frontTile)) {
			user.requestNewTrip(frontTile.x, frontTile.y);
		}else {
			// Only one user can be inside at a time; setTimeout(3) schedules the first onTimeout
			// pass.
			if(!inUse()) {
				setUser(user);
				user.lockMovement();
				user.overrideNextTile = true;
				user.requestNewTrip(this.x, this.y);
				setTimeout(3);
			}
		}
	}
	
	@Override
	protected void onTimeout() {
		if(inUse()) {
			RoomUser user = getUser();
			
			// customData must hold a numeric id, or parseInt throws.
			int otherId = Integer.parseInt(this.customData);
			int otherRoomId = elrara.getTeleporterRoomId(otherId);
			
			if(isWaiting) {
				if(otherRoomId == this.roomId) {
					TeleporterItem other = (TeleporterItem) this.room.getItem(otherId);
					
					// The occupancy flag moves from the user's old tile to the partner's tile.
					user.room.getMap().users[user.x][user.y] = false;
					user.x = other.x;
					user.y = other.y;
					user.z = other.z;
					user.room.getMap().users[user.x][user.y] = true;
					user.headRotation = user.bodyRotation = other.rotation;
					user.requiresUpdate = true;
					
					other.openDoorTemporarily();
					
					user.unlockMovement();
					user.requestNewTrip(other.getTileInFront());
				}else {
					// When the partner is in another room, the session records the target
					// teleporter before requesting access to that room.
					user.getSession().authenticatedTeleporterId = otherId;
					user.getSession().tryGetRoomAccess(otherRoomId, "");
				}
				
				isWaiting = false;
				clearUser();
			}else {
				if(user.at(this.getTile())) {
					if(otherRoomId <= 0) {
						user.getSession().sendNotif("This teleporter is currently not linked.");
						kickUserOut();
					}else {
						isWaiting = true;
						setTemporaryState("2");
						setTimeout(2);
					}
				}
			}
		}else {
			setTemporaryState("0");
		}
	}
	
	private void openDoorTemporarily() {
		setTemporaryState("1");
		setTimeout(1);
	}
	
	/**
	 * The user is cleared first, so the door's later timeout sees no user and resets the state to
	 * 0.
	 */
	private void kickUserOut() {
		RoomUser user = getUser();
		if(user != null) {
			clearUser();
			openDoorTemporarily();
			user.unlockMovement();
			user.requestNewTrip(getTileInFront());
		}
	}
}
