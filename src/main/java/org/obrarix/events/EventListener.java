package org.obrarix.events;

/**
 * A callback attached to an {@link Event}.
 */
public interface EventListener {
	/**
	 * @return false to cancel the action the event stands for
	 */
	boolean handle(Object subject, Object args);
}
