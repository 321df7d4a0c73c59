/*
 * Module whose constructor registers, with the autoloader, a login listener that gives each
 * session its badge inventory, plus handlers for message ids 157, 158 and 159.
 */
package solvevex;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;

@ModuleInfo(
	name = "solvevex",
	description = "Enables support for user badges.",
	author = "Module Author",
	url = "http://modules.example/solvevex/",
	version = "1.0.0",
	dependencies = {}
)
public final class solvevex extends Module {
	public solvevex() {
		getAutoLoader().eventListener(Session.onLogin, new LoginHook());
		getAutoLoader().msgHandler(157, new GetBadgesHandler());
		getAutoLoader().msgHandler(158, new UpdateBadgesHandler());
		getAutoLoader().msgHandler(159, new GetUserBadgesHandler());
	}
}
