package teldavex;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetAchievementsHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		Collection<Achievement> all = AchievementManager.getInstance().getAllAchievements();
		// Uses the session's cached levels, which unlockAchievementForUser updates for online
		// users.
		Map<Integer, Integer> my = session.getUser().achievements;
		
		// Achievements at or above maxLevel are left out; the rest map to the next level to earn.
		Map<Achievement, Integer> toShow = new HashMap<Achievement, Integer>();
		for (Achievement ach : all) {
			Integer myLevel = my.get(ach.id);
			// Level 1 here equals Achievement.START_LEVEL.
			if(myLevel == null) {
				// User hasn't yet unlocked this achievement, show level #1
				toShow.put(ach, 1);
			} else if(myLevel < ach.maxLevel) {
				// User could still level up the achievement, show next level
				toShow.put(ach, myLevel + 1);
			}
		}
		
		response.init(EServerMessage.Achievements);
		response.appendInt(toShow.size()); // achievements shown
		// HashMap iteration, so achievements arrive in no fixed order.
		for(Map.Entry<Achievement, Integer> entry : toShow.entrySet()) {
			Achievement ach = entry.getKey();
			int level = entry.getValue();
			
			response.appendInt(ach.id); // ID
			response.appendInt(level); // Target level for unlocking the achievement
			response.appendStr(ach.getBadge(level)); // Badge
			response.appendInt(1); // Amount of steps needed. Always one?
			// This is the same amount unlockAchievementForUser grants at this level.
			response.appendInt(ach.getPixels(level)); // Amount of reward pixels
			response.appendBool(false); // Unknown flag, always false
			response.appendInt(0); // Target category (world awareness, identity, etc). TODO: Support categories (database definition and stuff)
		}
		
		session.send(response);
	}
}
