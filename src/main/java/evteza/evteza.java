/*
 * Registers RoomDimmerItem as the "RoomDimmer" item type and handlers for message ids 341 to 343.
 * It also adds a room-load listener that calls joinRoom on each dimmer of a room as that room
 * loads.
 */
package evteza;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.rooms.instances.RoomInstance;

@ModuleInfo(
	name = "evteza",
	description = "Enables support for the room dimmer furniture item.",
	author = "Alex 'Sample'",
	url = "http://modules.example/evteza/",
	version = "1.0.0",
	dependencies = {}
)
public final class evteza extends Module
{
	public evteza()
	{
		// Register the item implementation
		getAutoLoader().itemImpl("RoomDimmer", RoomDimmerItem.class);

		// Register handlers
		getAutoLoader().msgHandler(341, new GetRoomDimmerEditDataHandler());
		getAutoLoader().msgHandler(342, new UpdateRoomDimmerHandler());
		getAutoLoader().msgHandler(343, new SwitchRoomDimmerStatusHandler());

		// Hooks
		getAutoLoader().eventListener(RoomInstance.onLoad, new RoomInstanceLoadHook());
	}
}
