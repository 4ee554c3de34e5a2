/*
 * Accepts listing entries whose name matches a wildcard pattern. A null pattern is rejected
 * through Assert before the Wildcard is built. Name checks are synchronized on the filter.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;
import com.elrorio.util.Wildcard;

public class WildcardFilter implements EntryFilter
{
    private final Wildcard wildcard;
    
    public WildcardFilter(final String pattern) {
        Assert.notNull(pattern);
        this.wildcard = new Wildcard(pattern);
    }
    
    public boolean matches(final FileEntry2 entry) {
        return this.matches(entry.getName());
    }
    
    public synchronized boolean matches(final String name) {
        return this.wildcard.matches(name);
    }
}
