package org.obrarix.items;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;

/**
 * Component class of a Session, which holds and manages all items of a user.
 */
public final class ItemInventory
{
    /**
     * Reference to the session the items belong to.
     */
    private final Session session;

    /**
     * Collection of items which are in this inventory.
     */
    private final Map<Integer, Item> items;


    public ItemInventory(Session session)
    {
        this.session = session;
        // Insertion order is kept, so getItems() follows load or add order.
        this.items = new LinkedHashMap<Integer, Item>();
    }


    public void clear()
    {
        items.clear();
    }


    public void reload()
    {
        clear();

        // Only items owned by this user and not placed in a room (room_id 0) belong to the
        // inventory. Rows that fail to parse are skipped.
        DatabaseResult result = ObraRix.getInstance().getDb().query(new StringBuilder("SELECT * FROM items WHERE owner_id=").append(session.getUser().id).append(" AND room_id=0").toString());

        while (result.row())
        {
            Item item = Item.parse(result);
            if (item != null) items.put(item.id, item);
        }

        result.release();
    }


    public boolean containsItem(int id)
    {
        return items.containsKey(id);
    }


    public Item getItem(int id)
    {
        return items.get(id);
    }

    public void addItem(Item item, boolean persist)
    {
        // The item now belongs to this session's user and is no longer in a room
        item.ownerId = session.getUser().id;
        item.roomId = 0;

        items.put(item.id, item);
        // Without persist the database keeps the previous owner and room.
        if (persist) item.update();
    }

    public void removeItem(int id)
    {
        items.remove(id);
    }


    public void refresh()
    {
        // Sends only the message code, with no item data.
        session.send(new ServerMessage(EServerMessage.InventoryUpdate));
    }


    public final Collection<Item> getItems()
    {
        // Live view of the map: later adds and removes show through it.
        return items.values();
    }
}
