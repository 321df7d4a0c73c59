package org.obrarix.items;

import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomTile;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.messages.SerializableObject;
import org.obrarix.sessions.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;
import org.obrarix.users.User;

/**
 * Base class for all items.
 * Represents an instance of an item specified in a definition. Depending on the class
 * additional functionality can be added which might need additional dataparsing.
 */
public abstract class Item implements SerializableObject
{
    /**
     * Default (erronous) custom data for items.
     */
    public static final String ERROR_CUSTOMDATA = Character.toString((char) 1);


    /**
     * Unique item id.
     */
    public int id;

    /**
     * Definition of this item.
     */
    public ItemDefinition definition;

    /**
     * Owner of the item and the room it is placed in (0 when not in a room).
     */
    public int ownerId;
    /**
     * Zero means the item is not in a room; inRoom() checks for a value above zero.
     */
    public int roomId;

    /**
     * X position on the room map.
     */
    public int x;

    /**
     * Y position on the room map.
     */
    public int y;

    /**
     * Z depth of the item. Position along the z-axis in which the item is placed.
     */
    public float z;

    /**
     * The rotation of the item.
     */
    public byte rotation;

    /**
     * The wallposition string of wall items.
     */
    public String wallPosition;

    /**
     * Additional persistent state information.
     */
    public String customData;

    /**
     * The teleporter id.
     */
    public int teleporterId;


    /**
     * Reference to the current RoomInstance, if the item is in a room.
     */
    public RoomInstance room;


    /**
     * Remaining number of pulses until the timeout expires.
     */
    private int pulseTimer;

    /**
     * Set when the item needs to be saved.
     */
    private boolean requiresDbUpdate;


    public boolean inRoom()
    {
        if (roomId > 0) return true;

        return false;
    }

    public boolean is(char flag)
    {
        return definition.is(flag);
    }


    public void requireDbUpdate()
    {
        this.requiresDbUpdate = true;
    }

    public void dbUpdated()
    {
        this.requiresDbUpdate = false;
    }

    public boolean requiresDbUpdate()
    {
        return this.requiresDbUpdate;
    }


    public boolean requiresPulse()
    {
        if (pulseTimer > 0) return true;

        return false;
    }

    /**
     * Active only while the pulse timer is above zero.
     */
    protected boolean hasTimeout()
    {
        return requiresPulse();
    }

    protected void setTimeout(int pulses)
    {
        pulseTimer = pulses;
    }

    protected void clearTimeout()
    {
        pulseTimer = 0;
    }

    /**
     * The timer is decremented before onPulse(). Example: after setTimeout(3), onTimeout() runs on
     * the third pulse.
     */
    public void pulse()
    {
        pulseTimer--;

        onPulse();

        if (pulseTimer <= 0)
        {
            // The timer is cleared before onTimeout(), so onTimeout() can call setTimeout() to
            // start a new timeout.
            clearTimeout();
            onTimeout();
        }
    }


    public void setPersistentState(String state)
    {
        // Stores the state, marks it for saving, then broadcasts it. The database write happens
        // later through update().
        this.customData = state;

        requireDbUpdate();
        setTemporaryState(state);
    }

    public void setTemporaryState(String state)
    {
        // Nothing is sent while the item has no room reference.
        if (room != null)
        {
            ServerMessage msg = new ServerMessage();

            if (is(EItemBehavior.FLOORITEM))
            {
                msg.init(EServerMessage.ObjectDataUpdate);

                msg.appendStr(Integer.toString(id));
                msg.appendStr(state);
            }
            else if (is(EItemBehavior.WALLITEM))
            {
                // serialize() reads customData, so the state is swapped in for the message and the
                // saved value restored right after.
                String backup = customData;
                customData = state;
                msg.init(EServerMessage.ItemUpdate);
                msg.appendObject(this);
                customData = backup;
            }

            room.broadcast(msg);
        }
    }


    public RoomTile getTile()
    {
        return new RoomTile(x, y);
    }

    /**
     * Rotation 0 faces -y, 2 faces +x, 4 faces +y, 6 faces -x; any other rotation returns the
     * item's own tile. Example: (5,5) at rotation 2 gives (6,5).
     */
    public RoomTile getTileInFront()
    {
        int x = this.x;
        int y = this.y;

        if (this.rotation == 0)
            y--;
        else if (this.rotation == 2)
            x++;
        else if (this.rotation == 4)
            y++;
        else if (this.rotation == 6)
            x--;

        return new RoomTile(x, y);
    }

    /**
     * Mirror of getTileInFront(). Example: (5,5) at rotation 2 gives (4,5).
     */
    public RoomTile getTileBehind()
    {
        int x = this.x;
        int y = this.y;

        if (this.rotation == 0)
            y++;
        else if (this.rotation == 2)
            x--;
        else if (this.rotation == 4)
            y--;
        else if (this.rotation == 6)
            x++;

        return new RoomTile(x, y);
    }


    /**
     * Store the current state of the item in the database.
     */
    public void update()
    {
        // Floor items save coordinates, z and rotation; wall items save the wall position string
        // instead.
        if (is(EItemBehavior.FLOORITEM))
        {
            ObraRix.getInstance().getDb().execute(new StringBuilder("UPDATE items SET owner_id=").append(this.ownerId).append(",room_id=").append(this.roomId).append(",x=").append(this.x).append(",y=").append(this.y).append(",z=").append(this.z).append(",rotation=").append(this.rotation).append(",customdata='").append(SQLHelper.escape(this.customData)).append("' WHERE id=").append(this.id).toString());
        }
        else if (is(EItemBehavior.WALLITEM))
        {
            ObraRix.getInstance().getDb().execute(new StringBuilder("UPDATE items SET owner_id=").append(this.ownerId).append(",room_id=").append(this.roomId).append(",wallposition = '").append(SQLHelper.escape(this.wallPosition)).append("',customdata='").append(SQLHelper.escape(customData)).append("' WHERE id=").append(this.id).toString());
        }

        // The dirty flag is cleared whether or not a query ran.
        dbUpdated();
    }

    /**
     * Delete the current item from the database (if present).
     */
    public void delete()
    {
        ObraRix.getInstance().getDb().execute(new StringBuilder("DELETE FROM items WHERE id=").append(this.id).toString());
    }


    /**
     * Get the actual 'custom data' value based on the data provided on purchase.
     * By default it simply returns the same custom data.
     */
    public String processPurchaseCustomData(User user, String customData)
    {
        return customData;
    }

    /**
     * Called when the item has been purchased. Additional items can be passed in extraItems.
     */
    public void onPurchase(String purchaseData, List<Item> extraItems)
    {
    }

    /**
     * Called whenever an item is placed in a room.
     *
     * @return true if success, false if it failed the item validation or application.
     */
    public boolean onPlace(Session session)
    {
        return true;
    }

    /**
     * Called whenever an item is picked up.
     *
     * @return true if success, false if it failed the item validation or application.
     */
    public boolean onPickup(Session session)
    {
        return true;
    }

    /**
     * Called whenever an item is deleted.
     */
    public void onDelete()
    {
    }

    /**
     * Called whenever the item is triggered.
     */
    public void onTrigger(Session session, int request)
    {
    }


    /**
     * Called every pulse, regardless if there is a timeout set or not.
     */
    protected void onPulse()
    {
    }

    /**
     * Called whenever the item timeout set using setTimeout(...) expires. After this function
     * call the timer will no longer be active.
     */
    protected void onTimeout()
    {
    }


    @Override
    public void serialize(ServerMessage msg)
    {
        if (is(EItemBehavior.FLOORITEM))
        {
            msg.appendInt(this.id);
            msg.appendInt(definition.spriteId);
            msg.appendInt(this.x);
            msg.appendInt(this.y);
            msg.appendInt(this.rotation);
            msg.appendStr(Float.toString(this.z));
            msg.appendInt(0);
            msg.appendStr(this.customData);
            msg.appendInt(-1);
        }
        else if (is(EItemBehavior.WALLITEM))
        {
            // Only the part of the custom data before the first space is sent to the client
            msg.appendStr(Integer.toString(this.id));
            msg.appendInt(this.definition.spriteId);
            msg.appendStr(this.wallPosition);
            // The null check keeps split() from being called on null. Example: "on 3" is sent as
            // "on".
            if (this.customData != null && this.customData.indexOf(' ') != -1)
                msg.appendStr(this.customData.split(" ")[0]);
            else
                msg.appendStr(this.customData);
        }
    }


    /**
     * Returns null when the definition id is unknown or parseExtraData() rejects the row. The
     * subclass comes from the definition.
     */
    public static Item parse(DatabaseResult row)
    {
        ItemDefinition def = ItemManager.getInstance().getDefinition(row.getInt("definition_id"));
        if (def != null)
        {
            Item item = def.newInstance();
            item.id            = row.getInt("id");
            item.ownerId        = row.getInt("owner_id");
            item.roomId         = row.getInt("room_id");
            item.x              = row.getInt("x");
            item.y              = row.getInt("y");
            item.z              = row.getFloat("z");
            item.rotation       = row.getByte("rotation");
            item.wallPosition   = row.getString("wallposition");
            item.customData     = row.getString("customdata");

            if (item.parseExtraData(row))
                return item;
        }

        return null;
    }

    /**
     * Override to read extra columns; returning false makes parse() discard the item.
     */
    protected boolean parseExtraData(DatabaseResult row)
    {
        return true;
    }
}
