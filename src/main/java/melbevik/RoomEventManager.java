/*
 * Singleton index of running room events, keyed by room id and grouped into per-category lists
 * plus an ALL_EVENTS list that holds every event. Handlers call addEvent after a start,
 * removeEvent on stop or logout, and updateEventCategory on edit. This keeps each event in the
 * all-list and in its current category list.
 */
package melbevik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RoomEventManager
{
    public static final int ALL_EVENTS = -1;

    private static final int
            CATEGORY_AMOUNT = 12;

    private final Map<Integer, RoomEvent>
            events = new ConcurrentHashMap<Integer, RoomEvent>();

    private final Map<Integer, List<RoomEvent>>
            categories = new HashMap<Integer, List<RoomEvent>>(CATEGORY_AMOUNT);

    private RoomEventManager()
    {
        // Creates lists for keys -1 through 11: the ALL_EVENTS list plus 12 categories, 13 entries
        // in total.
        for(int i = ALL_EVENTS; i < CATEGORY_AMOUNT; i++)
        {
            categories.put(i, new CopyOnWriteArrayList<RoomEvent>());
        }
    }

    /**
     * e.categoryId must already be 0 to 11; any other key makes get return null, and the add then
     * throws.
     */
    public void addEvent(RoomEvent e)
    {
        events.put(e.room.id, e);
        categories.get(ALL_EVENTS).add(e);
        categories.get(e.categoryId).add(e);
    }

    /**
     * Uses the event's current categoryId, so any earlier category change must have gone through
     * updateEventCategory for the right list to be cleaned.
     */
    public void removeEvent(RoomEvent e)
    {
        events.remove(e.room.id);
        categories.get(ALL_EVENTS).remove(e);
        categories.get(e.categoryId).remove(e);
    }

    /**
     * The all-list is left untouched, since the event belongs there whatever its category.
     */
    public void updateEventCategory(RoomEvent e, int newCategoryId)
    {
        categories.get(e.categoryId).remove(e);
        e.categoryId = newCategoryId;
        categories.get(e.categoryId).add(e);
    }

    /**
     * Returns the stored list itself, not a copy; an unknown id gets a fresh empty list instead.
     */
    public List<RoomEvent> getEventsForCategory(int categoryId)
    {
        List<RoomEvent> l = categories.get(categoryId);

        if(l == null)
        {
            l = new ArrayList<RoomEvent>(0);
        }

        return l;
    }

    public List<RoomEvent> getAllEvents()
    {
        return getEventsForCategory(ALL_EVENTS);
    }

    public RoomEvent getEventForRoom(int id)
    {
        return events.get(id);
    }

    public int getCategoryAmount()
    {
        // Subtracts the ALL_EVENTS entry: 13 keys give 12, so valid categories are 0 to 11.
        return (categories.size() - 1);
    }

    private static final RoomEventManager instance = new RoomEventManager();
    public static final RoomEventManager getInstance() { return instance; }
}
