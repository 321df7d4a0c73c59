/*
 * This module's constructor registers three chat commands, about, stats and help, each with its
 * own handler, through the module's auto loader.
 */
package pribelix;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(name = "pribelix", description = "Contains the core chatcommands of ObraRix.", author = "Example Author", url = "http://modules.obrarix.example/pribelix/", version = "1.0.0", dependencies = {})
public final class pribelix extends Module
{
	public pribelix()
	{
		getAutoLoader().chatCmd("about", new AboutCommandHandler());
		getAutoLoader().chatCmd("stats", new StatsCommandHandler());
		getAutoLoader().chatCmd("help", new HelpCommandHandler());
	}
}
