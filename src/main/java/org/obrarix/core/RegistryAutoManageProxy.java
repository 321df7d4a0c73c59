package org.obrarix.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects entries for a registry, registers them all on load() and removes them on unload().
 */
public final class RegistryAutoManageProxy<K, V> {
	private final Registry<K, V> registry;
	private final Map<K, V> entries = new LinkedHashMap<K, V>();

	public RegistryAutoManageProxy(Registry<K, V> registry) {
		this.registry = registry;
	}

	public void add(K key, V value) {
		entries.put(key, value);
	}

	public void load() {
		for (Map.Entry<K, V> entry : entries.entrySet()) {
			registry.register(entry.getKey(), entry.getValue());
		}
	}

	public void unload() {
		for (Map.Entry<K, V> entry : entries.entrySet()) {
			if (registry.lookup(entry.getKey()) == entry.getValue()) {
				registry.unregister(entry.getKey());
			}
		}
	}
}
