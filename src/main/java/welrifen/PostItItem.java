package welrifen;

import java.util.List;

import org.obrarix.items.Item;
import org.obrarix.sessions.Session;

public final class PostItItem extends Item
{
	/**
	 * This Post.it Item has just been created as a purchased item, perform any initialization here.
	 */
	@Override
	public void onPurchase(String customData, List<Item> extraItems)
	{
		// Every new note gets this color and no text; the purchase custom data is not used.
		this.customData = "FFFF33";
		update();
	}

	/**
	 * Invoked on furniture picked up events.
	 * @param session Session that performed the action.
	 * @return Whether or not the pick-up request was accepted.
	 */
	@Override
	public boolean onPickup(Session session)
    {
        // Regular pickup is always refused.
        return false;    
    }
}
