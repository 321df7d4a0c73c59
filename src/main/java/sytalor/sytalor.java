/*
 * Module whose constructor registers the OneWayDoorItem class with the autoloader under the item
 * implementation name "OneWayDoor", with no handlers or hooks.
 */
package sytalor;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(
	name = "sytalor",
	description = "Enables support for the One Way Door / One Way Gate furniture item.",
	author = "Alex 'Sample'",
	url = "http://modules.example/sytalor/",
	version = "1.0.0",
	dependencies = {}
)
public final class sytalor extends Module
{
	public sytalor()
	{
		// Register the item implementation
		getAutoLoader().itemImpl("OneWayDoor", OneWayDoorItem.class);
	}
}
