package org.obrarix.items;

/**
 * An item with no behaviour of its own.
 */
public final class GenericItem extends Item {
}
