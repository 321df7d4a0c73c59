/*
 * Holds one process-wide registry from remote command name to its handler, shared by every caller
 * of get().
 */
package org.obrarix.remote;

import org.obrarix.core.Registry;

public final class RemoteCmdRegistry {
	private static final Registry<String, RemoteCommandHandler> registry = new Registry<String, RemoteCommandHandler>();

	public static final Registry<String, RemoteCommandHandler> get() {
		return registry;
	}
}
