/*
 * Keeps no state of its own. It only attaches three listeners: to the user info sent with a room's
 * content, to each room user pulse, and to RoomUser.onUnidle. All of its behavior therefore lives
 * in those listener classes.
 */
package garvanex;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.handlers.GetRoomContentDataHandler;

@ModuleInfo(
        name = "garvanex",
        description = "Users in rooms fall asleep when being idle for too long, and are automatically kicked after sleeping too long.",
        author = "Module Author",
        url = "http://modules.example/garvanex/",
        version = "1.0.0",
        dependencies = {}
)
public final class garvanex extends Module {
    public garvanex() {
        getAutoLoader().eventListener(GetRoomContentDataHandler.onSendUserInfo, new EnterRoomSendUserInfoHook());
        getAutoLoader().eventListener(RoomUser.onPulse, new RoomUserPulseHook());
        getAutoLoader().eventListener(RoomUser.onUnidle, new RoomUserUnidleHook());
    }
}
