/*
 * Trades a set of recyclable inventory items for one random reward item. It first checks every
 * requested item, then rolls a reward level and looks up a reward definition. Only after that does
 * it delete the input items, store the reward for the user, refresh the inventory and reply with
 * message 508 and the reward id.
 */
package velvotec;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.items.EItemBehavior;
import org.obrarix.items.Item;
import org.obrarix.items.ItemDefinition;
import org.obrarix.items.ItemManager;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.util.GameUtil;

public class RecycleItemsHandler implements SessionMessageHandler
{
	/** One in how many recyclings reach levels 5 to 2 (as GetRecyclerRewardsHandler tells the client); else level 1. */
	private static final int[] ODDS = { 2000, 200, 40, 4 };
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		List<Item> items = new ArrayList<Item>();
		for (int count = request.readInt(); count > 0; count--) {
			Item item = session.getItemInventory().getItem(request.readInt());
			// A missing, non-recyclable or repeated id stops the whole request, with nothing
			// removed and no reply.
			if (item == null || !item.is(EItemBehavior.ALLOW_RECYCLE) || items.contains(item)) return;
			items.add(item);
		}
		
		int level = 1;
		// Levels are tried rarest first, and the loop stops at the first hit. A draw from 0 to
		// 1999 landing on 0 gives level 5; otherwise a draw from 0 to 199 landing on 0 gives level
		// 4, and so on down to level 2. With no hit the level stays 1.
		for (int x = 0; x < ODDS.length && level == 1; x++) {
			if (GameUtil.getRandomInt(0, ODDS[x] - 1) == 0) level = 5 - x;
		}
		
		// Takes a random definition from the highest stored level not above the roll, so a level
		// with no rewards falls back to lower ones.
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT definition_id FROM recycler_rewards WHERE level<=" + level + " ORDER BY level DESC, RAND() LIMIT 1");
		ItemDefinition definition = result.row() ? ItemManager.getInstance().getDefinition(result.getInt("definition_id")) : null;
		result.release();
		// The result is released before this check, so leaving early still frees it.
		if (items.isEmpty() || definition == null) return;
		
		for (Item item : items) {
			session.getItemInventory().removeItem(item.id);
			item.delete();
		}
		
		Item reward = definition.newInstance();
		reward.ownerId = session.getUser().id;
		ItemManager.getInstance().storeItem(reward);
		session.getItemInventory().addItem(reward, false);
		session.getItemInventory().refresh();
		
		response.init(508);
		response.appendBool(true);
		response.appendInt(reward.id);
		session.send(response);
	}
}
