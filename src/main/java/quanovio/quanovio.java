/*
 * This module maps the item types Dice and SpinningBottle to their item classes. It also registers
 * handlers for messages 76 and 77, all through the auto loader.
 */
package quanovio;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(name = "quanovio", description = "Enables support for dice furniture items, including the spinning bottle.", author = "Example Author", url = "http://modules.obrarix.example/quanovio/", version = "1.0.0", dependencies = {})
public final class quanovio extends Module
{
	public quanovio()
	{
		// The first argument is the item type name under which the class is registered.
		getAutoLoader().itemImpl("Dice", DiceItem.class);
		getAutoLoader().itemImpl("SpinningBottle", SpinningBottleItem.class);

		getAutoLoader().msgHandler(76, new ThrowDiceHandler());
		getAutoLoader().msgHandler(77, new CloseDiceHandler());
	}
}
