/*
 * Keeps the item definitions in memory and moves item rows between the items table and Item
 * objects. reloadDefinitions reads every definition row and drops any that is neither floor nor
 * wall item. The other lookups go through Item.parse, which needs getDefinition, so definitions
 * must be loaded before items are read. One shared instance is reached through getInstance.
 */
package org.obrarix.items;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

public final class ItemManager
{
    private Map<Integer, ItemDefinition> definitions;


    private ItemManager()
    {
        // Until the first reload this map is empty, so getDefinition returns null and Item.parse
        // rejects every row.
        this.definitions = Collections.emptyMap();
    }


    public void reloadDefinitions()
    {
        Map<Integer, ItemDefinition> tmpDefinitions = new HashMap<Integer, ItemDefinition>();

        DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM itemdefinitions");
        while (result.row())
        {
            ItemDefinition definition = ItemDefinition.parse(result);
            // ItemDefinition.parse upper-cases the flags, so a stored behavior of "s" still passes
            // as a floor item.
            if (!definition.is(EItemBehavior.FLOORITEM) && !definition.is(EItemBehavior.WALLITEM))
            {
                Logger.getInstance().warning("ItemDefinition", String.format("Definition %d ('%s') is invalid, behaviorflags should specify atleast 'S' or 'I' (flooritem or wallitem). Definition ignored.", definition.id, definition.sprite));
                continue;
            }
            tmpDefinitions.put(definition.id, definition);
        }
        result.release();

        // A new map is built and swapped in as a whole, so the old one is never changed in place.
        this.definitions = Collections.unmodifiableMap(tmpDefinitions);

        Logger.getInstance().info("ItemMgr", String.format("Reloaded %d item definitions.", definitions()));
    }


    public ItemDefinition getDefinition(int id)
    {
        return definitions.get(id);
    }

    /**
     * Return the presentbox item definition.
     */
    public ItemDefinition getRandomPresentBoxDefinition()
    {
        // Always looks up the same fixed id and returns null when that definition is not loaded.
        ItemDefinition definition = getDefinition(188);
        if (definition == null)
            Logger.getInstance().warning("ItemMgr", "No presentbox definition available! Gifts cannot be purchased.");

        return definition;
    }


    public int definitions()
    {
        return this.definitions.size();
    }


    public boolean storeItem(Item item)
    {
        // Only definition, owner and custom data are written; room and position are not set here.
        // The generated key becomes the item id, and only a positive key counts as stored.
        item.id = ObraRix.getInstance().getDb().executeReturnKey(new StringBuilder("INSERT INTO items(definition_id,owner_id,customdata) VALUES (").append(item.definition.id).append(",").append(item.ownerId).append(",'").append(SQLHelper.escape(item.customData)).append("')").toString());
        if (item.id > 0) return true;

        return false;
    }


    public Item getItem(int id)
    {
        DatabaseResult result = ObraRix.getInstance().getDb().query(new StringBuilder("SELECT * FROM items WHERE id=").append(id).toString());
        // Null both when no row matches and when the row's definition is not loaded.
        Item item = (result.row()) ? Item.parse(result) : null;
        result.release();
        return item;
    }


    public List<Item> getItemsForRoom(int roomId)
    {
        List<Item> items = new ArrayList<Item>();

        // A roomId of 0 matches every owner's items that are not in a room.
        DatabaseResult result = ObraRix.getInstance().getDb().query(new StringBuilder("SELECT * FROM items WHERE room_id=").append(roomId).toString());
        while (result.row())
        {
            Item item = Item.parse(result);
            if (item != null) items.add(item);
        }
        result.release();

        return items;
    }


    private static final ItemManager instance = new ItemManager();

    public static final ItemManager getInstance()
    {
        return instance;
    }
}
