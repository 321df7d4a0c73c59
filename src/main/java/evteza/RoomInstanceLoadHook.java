/*
 * When a room instance loads, calls joinRoom on each of its wall items that is a RoomDimmerItem.
 * Other wall items are skipped, and items of other behaviors are not looked at.
 */
package evteza;

import org.obrarix.events.EventListener;
import org.obrarix.items.EItemBehavior;
import org.obrarix.items.Item;
import org.obrarix.rooms.instances.RoomInstance;

public class RoomInstanceLoadHook implements EventListener
{
	@Override
	public boolean handle(Object subject, Object extra) {
		for (Item item : ((RoomInstance) subject).getItems(EItemBehavior.WALLITEM)) {
			if (item instanceof RoomDimmerItem) {
				((RoomDimmerItem) item).joinRoom();
			}
		}
		return true;
	}
}
