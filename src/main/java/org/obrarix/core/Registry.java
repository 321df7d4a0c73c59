package org.obrarix.core;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread safe map of keys to registered values (message handlers, commands, item classes...).
 */
public class Registry<K, V> {
	private final Map<K, V> entries = new ConcurrentHashMap<K, V>();

	public void register(K key, V value) {
		entries.put(key, value);
	}

	public void unregister(K key) {
		entries.remove(key);
	}

	/** Returns the value registered under the key, or null. */
	public V lookup(K key) {
		return (key != null) ? entries.get(key) : null;
	}

	public Set<Map.Entry<K, V>> getEntries() {
		return entries.entrySet();
	}

	/** Creates a proxy that registers and removes a group of entries at once. */
	public RegistryAutoManageProxy<K, V> createProxy() {
		return new RegistryAutoManageProxy<K, V>(this);
	}
}
