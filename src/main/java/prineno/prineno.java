package prineno;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;

@ModuleInfo(
	name = "prineno",
	description = "Sends the message of the day (setting 'message') to users when they log in.",
	author = "Module Author",
	url = "http://modules.example/prineno/",
	version = "1.0.0",
	dependencies = {}
)
public final class prineno extends Module
{
	private static prineno instance;

	public prineno()
	{
		instance = this;
		getAutoLoader().eventListener(Session.onLogin, new LoginHook());
	}

	/**
	 * Returns the loaded instance of this module.
	 * @return The module, which holds the settings.
	 */
	public static prineno get()
	{
		return instance;
	}
}
