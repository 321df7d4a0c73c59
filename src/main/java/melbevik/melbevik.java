/*
 * Registers handlers for message ids 345 to 348 and 439, a logout listener, a room-load listener
 * and a room-content listener. RoomEventManager holds the events, and the load listener copies a
 * room's event onto its instance under "event".
 */
package melbevik;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.handlers.GetRoomContentDataHandler;

@ModuleInfo(
        name                        =       "melbevik",
        description                 =       "Enables users to start/edit/stop 'room events', such as games, in "+
                                            "their guestrooms. Also includes message handlers for listing "+
                                            "ongoing room events in the game.",
        author		 		    	=		"Alex Example",
        url  		 		    	=		"http://modules.example/melbevik/",
        version			     		=		"1.0.0",
        dependencies 		    	=		{  }
)
public final class melbevik
    extends Module
{
    public melbevik()
    {
        // Message Handlers
        getAutoLoader().msgHandler(345, new CanCreateRoomEventHandler());
        getAutoLoader().msgHandler(346, new StartEventHandler());
        getAutoLoader().msgHandler(347, new StopEventHandler());
        getAutoLoader().msgHandler(348, new EditEventHandler());

        getAutoLoader().msgHandler(439, new GetEventsHandler());

        // Hooks
        getAutoLoader().eventListener(Session.onLogout, new LogoutHook());
        // This listener attaches an event only at load time; it does nothing for an event started
        // in a room that is already loaded.
        getAutoLoader().eventListener(RoomInstance.onLoad, new RoomInstanceLoadHook());
        getAutoLoader().eventListener(GetRoomContentDataHandler.onSendRoomContent, new SendRoomContentHook());
    }
}
