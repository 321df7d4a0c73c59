/*
 * Registers handlers for message ids 42, 3000 to 3003 and 3005; 3004 has none here. It also adds a
 * room-load listener that puts a room's stored pets into each room instance as it loads.
 */
package jalnevia;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.rooms.instances.RoomInstance;

@ModuleInfo(
	name = "jalnevia",
	description = "Enables support for pet 'furniture items', including advanced AI logic etc.",
	author = "Alex 'Sample'",
	url = "http://modules.example/jalnevia/",
	version = "1.0.0",
	dependencies = {}
)
public final class jalnevia extends Module
{
	public jalnevia()
	{
		// Register handlers
		getAutoLoader().msgHandler(42, new CheckPetNameHandler());
		getAutoLoader().msgHandler(3000, new GetPetsInventoryHandler());
		getAutoLoader().msgHandler(3001, new GetPetInfoHandler());
		getAutoLoader().msgHandler(3002, new PlacePetHandler());
		getAutoLoader().msgHandler(3003, new PickUpPetHandler());
		getAutoLoader().msgHandler(3005, new RespectPetHandler());
		getAutoLoader().eventListener(RoomInstance.onLoad, new RoomInstanceLoadHook());
	}
}
