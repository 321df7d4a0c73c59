/*
 * Wires up the instant messenger. The constructor registers the message handlers and the login and
 * logout listeners through the auto loader, then enables a pulse timer of 30. onPulse prunes
 * messengers of ended sessions from the service registry, onUnload empties that registry, and the
 * status string reports its size.
 */
package selviza;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;

@ModuleInfo(
	name = "selviza",
	description = "Enables support for the in-game instant messenger.",
	author = "Example Author",
	url = "http://modules.example/selviza/",
	version = "1.0.0",
	dependencies = {}
)
public final class selviza extends Module {
	public selviza() {
		// Auto loader
		getAutoLoader().msgHandler(12, new InitMessengerHandler());
		getAutoLoader().msgHandler(15, new FriendsListUpdateHandler());
		getAutoLoader().msgHandler(34, new SendInstantInviteHandler());
		getAutoLoader().msgHandler(40, new RemoveBuddyHandler());
		getAutoLoader().msgHandler(41, new SearchUserHandler());
		getAutoLoader().msgHandler(33, new SendInstantMessageHandler());
		getAutoLoader().msgHandler(37, new AcceptRequestHandler());
		getAutoLoader().msgHandler(38, new DeclineRequestHandler());
		getAutoLoader().msgHandler(39, new RequestBuddyHandler());
		getAutoLoader().msgHandler(262, new FollowBuddyHandler());
		
		getAutoLoader().msgHandler(432, new GetFriendsRoomsHandler());
		getAutoLoader().msgHandler(433, new GetRoomsWithFriendsHandler());
		
		// LoginHook creates and registers each user's messenger at login, which is what puts
		// buddies online for queryBuddies.
		getAutoLoader().eventListener(Session.onLogin, new LoginHook());
		getAutoLoader().eventListener(Session.onLogout, new LogoutHook());
		
		// Enable pulse
		enablePulseTimer(30);
	}
	
	@Override
	public void onUnload() {
		// Clear all registries
		InstantMessengerService.getInstance().clearRegistry();
	}
	
	@Override
	protected void onPulse() {
		// Clean up data structures
		InstantMessengerService.getInstance().cleanup();
	}
	
	@Override
	public String getStatusString() {
		// Yields, for example, "regsize=12" when 12 messengers are registered.
		return new StringBuilder("regsize=").append(
			InstantMessengerService.getInstance().registrySize()).toString();
	}
}
