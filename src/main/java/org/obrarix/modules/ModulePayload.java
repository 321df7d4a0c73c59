package org.obrarix.modules;

import org.obrarix.chatcommands.ChatCmdRegistry;
import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.core.RegistryAutoManageProxy;
import org.obrarix.events.Event;
import org.obrarix.events.EventAutoManageProxy;
import org.obrarix.events.EventListener;
import org.obrarix.items.Item;
import org.obrarix.items.ItemImplRegistry;
import org.obrarix.remote.RemoteCmdRegistry;
import org.obrarix.remote.RemoteCommandHandler;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.SessionMsgRegistry;

/**
 * Use to add stuff from modules to the ObraRix core.<br /><br />
 * The module will automatically remove auto-managed items when it gets unloaded.
 */
public final class ModulePayload {
	private final EventAutoManageProxy events = new EventAutoManageProxy();
	private final RegistryAutoManageProxy<String, Class<? extends Item>> itemImpls = ItemImplRegistry.get().createProxy();
	private final RegistryAutoManageProxy<Integer, SessionMessageHandler> msgHandlers = SessionMsgRegistry.get().createProxy();
	private final RegistryAutoManageProxy<String, ChatCommandHandler> chatCommands = ChatCmdRegistry.get().createProxy();
	private final RegistryAutoManageProxy<String, RemoteCommandHandler> remoteCommands = RemoteCmdRegistry.get().createProxy();
	
	/**
	 * Registers a new event listener.
	 */
	public void eventListener(Event event, EventListener listener) {
		// The proxy takes the listener first, then the event.
		this.events.add(listener, event);
	}
	
	/**
	 * Registers a new client message handler.
	 */
	public void msgHandler(int msgId, SessionMessageHandler handler) {
		this.msgHandlers.add(msgId, handler);
	}
	
	/**
	 * Maps a new Item class to an interaction type.
	 * @param itemClass Class of new Item subclass for handling the specified type.
	 * @param itemType Interaction type handled by itemClass.
	 */
	public void itemImpl(String itemType, Class<? extends Item> itemClass) {
		this.itemImpls.add(itemType, itemClass);
	}
	
	/**
	 * Registers a new :chat command handler.
	 * @param cmdName Name of the chat command.
	 */
	public void chatCmd(String cmdName, ChatCommandHandler handler) {
		this.chatCommands.add(cmdName, handler);
	}
	
	/**
	 * Registers a new remote command handler.
	 */
	public void remoteCmd(String cmdName, RemoteCommandHandler handler) {
		this.remoteCommands.add(cmdName, handler);
	}
	
	/**
	 * Inject all the registered payload into the core.
	 */
	public void inject() {
		// eject() removes the entries in this same order, not in reverse.
		this.events.load();
		this.msgHandlers.load();
		this.itemImpls.load();
		this.chatCommands.load();
		this.remoteCommands.load();
	}
	
	/**
	 * Removes all the registered payload from the core.
	 */
	public void eject() {
		this.events.unload();
		this.msgHandlers.unload();
		this.itemImpls.unload();
		this.chatCommands.unload();
		this.remoteCommands.unload();
	}
}
