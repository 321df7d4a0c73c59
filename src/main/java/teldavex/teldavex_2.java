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
public final class teldavex_2 extends Module {
	public teldavex_2() {
		getAutoLoader().msgHandler(370, new GetAchievementsHandler());
	}
	
	@Override
	public boolean onLoad() {
		// Load achievements
		AchievementManager.getInstance().reload();
		
		return true;
	}
}
