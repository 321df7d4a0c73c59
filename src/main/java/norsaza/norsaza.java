/*
 * ChatHook sends every chat line to ChatlogManager's queue. On each pulse of a timer set to
 * WRITE_INTERVAL, all queued lines are written in one insert.
 */
package norsaza;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;

@ModuleInfo(name = "norsaza", description = "Logs all in-game chat (talk/shout/whisper) to the database, in bulk inserts.", author = "Example Author", url = "http://modules.obrarix.example/norsaza/", version = "1.0.0", dependencies = {})
public final class norsaza extends Module
{
	private static final int WRITE_INTERVAL = 30;

	public norsaza()
	{
		getAutoLoader().eventListener(Session.onChat, new ChatHook());
		enablePulseTimer(WRITE_INTERVAL);
	}

	@Override
	protected void onPulse()
	{
		ChatlogManager.getInstance().processQueue();
	}
}
