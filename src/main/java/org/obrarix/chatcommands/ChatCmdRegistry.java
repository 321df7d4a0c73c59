/*
 * One static registry, shared by the whole process, mapping chat command names to their handlers.
 */
package org.obrarix.chatcommands;

import org.obrarix.core.Registry;

public final class ChatCmdRegistry {
	private static final Registry<String, ChatCommandHandler> registry = new Registry<String, ChatCommandHandler>();

	public static final Registry<String, ChatCommandHandler> get() {
		return registry;
	}
}
