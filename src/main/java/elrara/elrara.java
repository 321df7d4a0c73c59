/*
 * Registers TeleporterItem as the implementation for items of type "Teleporter", and looks up
 * which room such an item is in.
 */
package elrara;

import org.obrarix.items.Item;
import org.obrarix.items.ItemManager;
import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo (
	name = "elrara",
	description = "Enables support for teleporter furniture items.",
	author = "Sam Porter",
	url = "http://modules.example/elrara/",
	version = "1.0.0",
	dependencies = {}
)
public final class elrara extends Module {
	
	public elrara(){
		getAutoLoader().itemImpl("Teleporter", TeleporterItem.class);
	}
	
	// Returns the item's roomId, or -1 when ItemManager has no item with that id.
	public static int getTeleporterRoomId(int itemId){
		Item item = ItemManager.getInstance().getItem(itemId);
		if(item == null) return -1;
		
		return item.roomId;
	}
}
