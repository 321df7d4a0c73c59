/*
 * This module is declared only through its annotation; the class body is empty, so it registers no
 * handlers itself.
 */
package selmeto;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(
	name = "selmeto",
	description = "Adds support for roller furniture items in guestrooms. Rollers 'roll' on a set interval and move flooritems and roomusers.",
	version = "1.0.0",
	author = "Alex 'Modder'",
	url = "http://modules.example/selmeto/",
	dependencies = {}
)
public final class selmeto extends Module
{
}
