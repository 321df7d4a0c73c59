package org.obrarix.items;

import org.obrarix.core.Logger;
import org.obrarix.storage.DatabaseResult;

public final class ItemDefinition
{
    /**
     * Unique id of the definition.
     */
    public int id;

    /**
     * Name of the sprite.
     */
    public String sprite;
    public int spriteId;

    /**
     * Color value of the item.
     */
    public String color;

    /**
     * Length of the item in tiles.
     */
    public byte length;

    /**
     * Width of the item in tiles.
     */
    public byte width;

    /**
     * The height of the item.
     */
    public float height;

    /**
     * Behavior flags (see EItemBehavior), stored in upper case. The first character
     * specifies its type.
     */
    private char[] behaviorFlags;

    /**
     * Custom java implementation class of the item.
     */
    private Class<? extends Item> implClass;

    /**
     * Definition specific data for the implementation class.
     */
    public String data;


    /**
     * Itemname.
     */
    public String name;

    /**
     * Description of the item.
     */
    public String description;


    public char getType()
    {
        // Never empty, because parse() always appends ALLOW_TRADE.
        return behaviorFlags[0];
    }

    public boolean is(char flag)
    {
        // Linear scan with an exact, case-sensitive match.
        for (int j = 0; j < behaviorFlags.length; j++)
        {
            if (behaviorFlags[j] == flag)
                return true;
        }

        return false;
    }


    public static ItemDefinition parse(DatabaseResult result)
    {
        ItemDefinition definition = new ItemDefinition();
        // The behavior string is upper-cased, so lower-case flags in the database still match the
        // constants.
        definition.id = result.getInt("id");
        definition.sprite = result.getString("sprite");
        definition.spriteId = result.getInt("sprite_id");
        definition.color = result.getString("color");
        definition.length = result.getByte("length");
        definition.width = result.getByte("width");
        definition.height = result.getFloat("height");
        // Every definition gets the ALLOW_TRADE flag appended
        definition.behaviorFlags = new StringBuilder(String.valueOf(result.getString("behavior"))).append(EItemBehavior.ALLOW_TRADE).toString().toUpperCase().toCharArray();
        definition.name = result.getString("name");
        definition.description = result.getString("description");

        definition.loadImplClass(result.getString("class"));
        definition.data = result.getString("classdata");

        return definition;
    }


    private void loadImplClass(String className)
    {
        implClass = null;
        // A null or empty class name leaves implClass null, so newInstance() creates a
        // GenericItem.
        if (className != null && className.length() > 0)
        {
            implClass = ItemImplRegistry.get().lookup(className);

            if (implClass == null)
            {
                Logger.getInstance().warning("ItemDefinition", String.format("Implementation '%s' is not in the registry, any missing modules? Falling back to GenericItem.", className));
            }
        }
    }


    public Item newInstance()
    {
        Item item = null;

        if (implClass != null)
        {
            try
            {
                // Needs an accessible no-argument constructor. If creation fails, the item falls
                // back to GenericItem.
                item = implClass.newInstance();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        if (item == null)
        {
            item = new GenericItem();
        }

        // Set after construction, so item constructors cannot read their definition.
        item.definition = this;
        return item;
    }
}
