package org.obrarix.items;

import org.obrarix.core.Registry;

/**
 * Maps item types (the class column of itemdefinitions) to their Item classes.
 */
public final class ItemImplRegistry {
	private static final Registry<String, Class<? extends Item>> registry = new Registry<String, Class<? extends Item>>();

	public static final Registry<String, Class<? extends Item>> get() {
		return registry;
	}
}
