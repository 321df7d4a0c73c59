/*
 * Wires up a moderation module: an authentication listener, a login listener, three chat commands,
 * two remote commands and seventeen numbered message handlers. Tickets live in the
 * ModerationCenter singleton, which onLoad fills and the login listener reads from, so both work
 * on the same shared state.
 */
package calrizo;

import calrizo.chatcmds.RoomAlertCommandHandler;
import calrizo.chatcmds.UserAlertCommandHandler;
import calrizo.chatcmds.UserKickCommandHandler;
import calrizo.msgs.DeletePendingCfhHandler;
import calrizo.msgs.ModBanUserHandler;
import calrizo.msgs.ModCloseTicketHandler;
import calrizo.msgs.ModGetRoomChatlogHandler;
import calrizo.msgs.ModGetRoomToolHandler;
import calrizo.msgs.ModGetRoomVisitsHandler;
import calrizo.msgs.ModGetTicketChatlogHandler;
import calrizo.msgs.ModGetUserChatlogHandler;
import calrizo.msgs.ModGetUserInfoHandler;
import calrizo.msgs.ModKickUserHandler;
import calrizo.msgs.ModPerformRoomActionHandler;
import calrizo.msgs.ModPickTicketHandler;
import calrizo.msgs.ModReleaseTicketHandler;
import calrizo.msgs.ModSendRoomAlertHandler;
import calrizo.msgs.ModSendUserCautionHandler;
import calrizo.msgs.ModSendUserMessageHandler;
import calrizo.msgs.SubmitHelpTicketHandler;
import calrizo.remotecmds.RoomAlertHandler;
import calrizo.remotecmds.UserKickHandler;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;

@ModuleInfo(name = "calrizo", description = "The moderation tool: help tickets, bans, alerts, kicks, chat logs and room visits.", author = "Example Author", url = "http://modules.obrarix.example/calrizo/", version = "1.0.0", dependencies = {})
public final class calrizo extends Module
{
	public calrizo()
	{
		getAutoLoader().eventListener(Session.onAuthenticate, new AuthBanCheckHook());
		// The lambda casts the event subject to Session and passes it to sendOpenTickets. Each
		// session that logs in is sent whatever tickets ModerationCenter holds as open at that
		// moment.
		getAutoLoader().eventListener(Session.onLogin, (subject, args) -> {
			ModerationCenter.getInstance().sendOpenTickets((Session) subject);
			return true;
		});

		// Chat commands and remote commands are registered separately, so "roomalert" and
		// "userkick" appear in both with different handler classes, while "useralert" exists only
		// as a chat command.
		getAutoLoader().chatCmd("roomalert", new RoomAlertCommandHandler());
		getAutoLoader().chatCmd("useralert", new UserAlertCommandHandler());
		getAutoLoader().chatCmd("userkick", new UserKickCommandHandler());

		getAutoLoader().remoteCmd("roomalert", new RoomAlertHandler());
		getAutoLoader().remoteCmd("userkick", new UserKickHandler());

		// Every id from 450 to 464 gets one handler here, and 238 and 200 sit outside that range.
		getAutoLoader().msgHandler(453, new SubmitHelpTicketHandler());
		getAutoLoader().msgHandler(238, new DeletePendingCfhHandler());
		getAutoLoader().msgHandler(450, new ModPickTicketHandler());
		getAutoLoader().msgHandler(451, new ModReleaseTicketHandler());
		getAutoLoader().msgHandler(452, new ModCloseTicketHandler());
		getAutoLoader().msgHandler(454, new ModGetUserInfoHandler());
		getAutoLoader().msgHandler(455, new ModGetUserChatlogHandler());
		getAutoLoader().msgHandler(456, new ModGetRoomChatlogHandler());
		getAutoLoader().msgHandler(457, new ModGetTicketChatlogHandler());
		getAutoLoader().msgHandler(458, new ModGetRoomVisitsHandler());
		getAutoLoader().msgHandler(459, new ModGetRoomToolHandler());
		getAutoLoader().msgHandler(460, new ModPerformRoomActionHandler());
		getAutoLoader().msgHandler(461, new ModSendUserCautionHandler());
		getAutoLoader().msgHandler(462, new ModSendUserMessageHandler());
		getAutoLoader().msgHandler(463, new ModKickUserHandler());
		getAutoLoader().msgHandler(464, new ModBanUserHandler());
		getAutoLoader().msgHandler(200, new ModSendRoomAlertHandler());
	}

	// loadTickets fills ModerationCenter when the module loads; the login listener sends open
	// tickets from that same store.
	@Override
	protected boolean onLoad()
	{
		ModerationCenter.getInstance().loadTickets();
		return true;
	}
}
