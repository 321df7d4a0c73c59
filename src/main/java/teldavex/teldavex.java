/*
 * Module that registers the handler for message id 370 at construction and, in onLoad, reloads the
 * shared AchievementManager instance.
 */
package teldavex;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(
		name        = "teldavex",
		description = "Enables support for in-game achievements.",
		author      = "Module Author",
		url         = "http://modules.example/teldavex/",
		version     = "1.0.0",
		dependencies = { }
)
public final class teldavex extends Module {
	public teldavex() {
		getAutoLoader().msgHandler(370, new GetAchievementsHandler());
	}
	
	@Override
	public boolean onLoad() {
		// Load achievements
		AchievementManager.getInstance().reload();
		
		// Returning true reports the load as successful.
		return true;
	}
}
