package org.obrarix.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects listeners for events, attaches them all on load() and detaches them on unload().
 */
public final class EventAutoManageProxy {
	private final List<EventListener> listeners = new ArrayList<EventListener>();
	private final List<Event> events = new ArrayList<Event>();

	public void add(EventListener listener, Event event) {
		listeners.add(listener);
		events.add(event);
	}

	public void load() {
		for (int i = 0; i < listeners.size(); i++) {
			events.get(i).addListener(listeners.get(i));
		}
	}

	public void unload() {
		for (int i = 0; i < listeners.size(); i++) {
			events.get(i).removeListener(listeners.get(i));
		}
	}
}
