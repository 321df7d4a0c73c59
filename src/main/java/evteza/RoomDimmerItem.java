/*
 * Holds a room's dimmer state and its stored string form. Placing the item fails if the room
 * already has a dimmer. Otherwise joinRoom loads the state from the custom data, or from defaults
 * when that is null or empty, and registers the item under the room key "roomDimmer", where the
 * dimmer handlers look it up. Picking the item up removes that key. getCustomData writes the
 * pipe-separated layout and parse reads it back.
 */
package evteza;

import org.obrarix.items.Item;
import org.obrarix.sessions.Session;

public final class RoomDimmerItem extends Item
{
	private static final char STORAGE_DELIMITER = '|';

	public boolean enabled;
	public int currentPreset;
	public RoomDimmerPreset[] presets;
	
	@Override
	public boolean onPlace(Session session) {
		if (room.has("roomDimmer")) {
			session.sendNotif("You can only place one roomdimmer in a room!");
			return false;
		}
		joinRoom();
		return true;
	}

	@Override
	public boolean onPickup(Session session) {
		room.unset("roomDimmer");
		return true;
	}

	/** Takes the state from the custom data and becomes the dimmer of its room. */
	void joinRoom() {
		// The parsed or default instance only carries values; they are copied onto this item, and
		// this item is the one registered.
		RoomDimmerItem data = (customData == null || customData.isEmpty()) ? getDefaultData() : parse(customData);
		enabled = data.enabled;
		currentPreset = data.currentPreset;
		presets = data.presets;
		room.set("roomDimmer", this);
	}

	/**
	 * The layout is enabled, current preset and preset count, then color, intensity and background
	 * flag for each preset. The defaults serialize as 0|0|3|#000000|0|0|#000000|0|0|#000000|0|0.
	 */
	public String getCustomData() {
		StringBuilder sb = new StringBuilder();
		sb.append((enabled) ? '1' : '0');
		sb.append(STORAGE_DELIMITER);
		sb.append(currentPreset);
		sb.append(STORAGE_DELIMITER);
		sb.append(presets.length);
		sb.append(STORAGE_DELIMITER);
		for (int x = 0; x < presets.length; x++) {
			if (x > 0) {
				sb.append(STORAGE_DELIMITER);
			}
			sb.append(presets[x].color);
			sb.append(STORAGE_DELIMITER);
			sb.append(presets[x].intensity);
			sb.append(STORAGE_DELIMITER);
			sb.append((presets[x].backgroundOnly) ? '1' : '0');
		}
		return sb.toString();
	}

	public static RoomDimmerItem parse(String customData) {
		// The pipe is escaped because split takes a regular expression, and a bare pipe would
		// split between every character.
		String[] bits = customData.split("\\" + STORAGE_DELIMITER);
		int n = 0;
		RoomDimmerItem data = new RoomDimmerItem();
		data.enabled = bits[n++].equals("1");
		data.currentPreset = Integer.parseInt(bits[n++]);
		data.presets = new RoomDimmerPreset[Integer.parseInt(bits[n++])];
		for (int x = 0; x < data.presets.length; x++) {
			data.presets[x] = new RoomDimmerPreset();
			data.presets[x].color = bits[n++];
			data.presets[x].intensity = Integer.parseInt(bits[n++]);
			data.presets[x].backgroundOnly = bits[n++].equals("1");
		}
		return data;
	}
	
	public static RoomDimmerItem getDefaultData() {
		RoomDimmerItem data = new RoomDimmerItem();
		data.enabled = false;
		data.currentPreset = 0;
		data.presets = new RoomDimmerPreset[3];
		for (int x = 0; x < data.presets.length; x++) {
			data.presets[x] = new RoomDimmerPreset();
			data.presets[x].color = RoomDimmerPreset.DEFAULT_COLOR;
			data.presets[x].intensity = 0;
			data.presets[x].backgroundOnly = false;
		}
		return data;
	}
}
