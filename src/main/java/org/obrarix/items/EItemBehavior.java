package org.obrarix.items;

/**
 * Flag characters matched one by one against a definition's behavior string, whose first character
 * is the item type. Definitions upper-case their flags and is() compares exactly, so these
 * constants must stay upper case.
 */
public final class EItemBehavior
{
    /**
     * Floor item.
     */
    public static final char FLOORITEM          = 'S';

    /**
     * Wall item.
     */
    public static final char WALLITEM           = 'I';

    /**
     * Passive object.
     */
    public static final char PASSIVEOBJECT      = 'P';

    /**
     * Invisible item.
     */
    public static final char INVISIBLE          = 'E';

    /**
     * Trigger item.
     */
    public static final char TRIGGER            = 'X';

    /**
     * Can sit on top of it.
     */
    public static final char CAN_SIT_ON_TOP     = 'C';

    /**
     * Can lay on top of it.
     */
    public static final char CAN_LAY_ON_TOP     = 'B';

    /**
     * Can stand on top of it.
     */
    public static final char CAN_STAND_ON_TOP   = 'O';

    /**
     * Can stack (place furniture) on top of it.
     */
    public static final char CAN_STACK_ON_TOP   = 'H';

    /**
     * Decorative item.
     */
    public static final char DECORATION         = 'V';

    /**
     * An item which acts as a door.
     */
    public static final char DOOR               = 'D';

    /**
     * An item which acts as a teleporter.
     */
    public static final char TELEPORTER         = 'W';

    /**
     * Dice.
     */
    public static final char DICE               = 'L';

    /**
     * Prize trophy.
     */
    public static final char PRIZETROPHY        = 'Y';

    /**
     * Room dimmer.
     */
    public static final char ROOMDIMMER         = 'K';

    /**
     * If the item can be traded.
     */
    public static final char ALLOW_TRADE        = 'T';

    /**
     * If the item can be recycled.
     */
    public static final char ALLOW_RECYCLE      = 'R';

    /**
     * If multiple items of this type can be stacked in the inventory.
     */
    public static final char ALLOW_INVENTORYSTACK = 'Z';

    /**
     * If the item can be sold on the marketplace.
     */
    public static final char ALLOW_MARKETPLACE  = 'M';
}
