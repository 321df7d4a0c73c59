/*
 * Lets subclasses carry arbitrary values under string keys in a concurrent map. set(key) stores
 * Boolean.TRUE as a plain flag, and has tests for the key's presence.
 */
package org.obrarix.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DynamicObject {
    private final Map<String,Object> attachments;
    
    protected DynamicObject() {
        this(3);
    }
    
    protected DynamicObject(int initialAttachments) {
        // ConcurrentHashMap rejects null keys and values, so set with a null attachment, or any
        // call with a null key, throws NullPointerException.
        this.attachments = new ConcurrentHashMap<>(initialAttachments);
    }

    public final void set(final String key) {
        set(key, Boolean.TRUE);
    }
    
    public final <T> void set(final String key, T attachment) {
        attachments.put(key, attachment);
    }
    
    public final boolean unset(final String key) {
        return attachments.remove(key) != null;
    }
    
    public final boolean has(final String key) {
        return attachments.containsKey(key);
    }
    
    @SuppressWarnings("unchecked")
    public final <T> T get(final String key) {
        Object attachment = attachments.get(key);
        return (attachment != null) ? (T) attachment : null;
    }
}
