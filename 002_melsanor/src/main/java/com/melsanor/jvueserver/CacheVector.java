package com.melsanor.jvueserver;

import java.util.Vector;

/**
 * Vector with a String lookup that compares each stored element to the argument with the element's
 * equals, skipping null slots.
 */
public class CacheVector extends Vector {
    
    public CacheVector() {
    }
    
    public final synchronized int indexOf(final String remote) {
        return this.indexOf(remote, 0);
    }
    
    /**
     * Searching starts at index start; a start at or past the element count returns -1.
     */
    public final synchronized int indexOf(final String remote, final int start) {
        for (int i = start; i < this.elementCount; ++i) {
            if (this.elementData[i] != null && this.elementData[i].equals(remote)) {
                return i;
            }
        }
        return -1;
    }
}
