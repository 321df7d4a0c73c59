package org.obrarix.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.obrarix.core.Logger;

/**
 * Simple event (a named list of callback listeners).
 */
public final class Event
{
    /**
     * Identifier of this event. Used in error messages to recognize this event instance.
     */
    private final String id;

    /**
     * List of attached listeners.
     */
    private final List<EventListener> listeners;


    public Event(String id)
    {
        this.id = id;
        this.listeners = new CopyOnWriteArrayList<EventListener>();
    }


    public final void addListener(EventListener listener)
    {
        this.listeners.add(listener);
    }

    public final void removeListener(EventListener listener)
    {
        this.listeners.remove(listener);
    }


    public final boolean fire(Object subject)
    {
        return fire(subject, null);
    }

    /**
     * Run the listeners in the current thread and combine their return values using
     * the logical AND operator. Once a listener has returned false, the remaining
     * listeners are no longer invoked. Exceptions thrown by listeners are logged.
     */
    public final boolean fire(Object subject, Object args)
    {
        // The result starts true, so firing with no listeners returns true. A listener that throws
        // leaves the result as it was.
        boolean result = true;

        if (hasListeners())
        {
            // The copy-on-write list iterates a snapshot, so listeners added or removed during a
            // fire take effect only from the next fire.
            for (EventListener listener : listeners)
            {
                try
                {
                    // Short-circuit AND: after the first false, handle() is not called on the
                    // remaining listeners.
                    result = result && listener.handle(subject, args);
                }
                catch (Exception ex)
                {
                    Logger.getInstance().error(this.id, String.format("Error executing listener %s.", listener.getClass().getName()), ex);
                }
            }
        }

        return result;
    }


    public final String id()
    {
        return this.id;
    }

    public final boolean hasListeners()
    {
        return !listeners.isEmpty();
    }


    @Override
    public final String toString()
    {
        return this.id;
    }
}
