/*
 * Accepts listing entries whose name matches a Perl5 regular expression, compiled once in the
 * constructor. Any compile failure is rethrown as an unchecked RuntimeException that keeps only
 * the message. The name check is synchronized, so threads share the single Regex instance one at a
 * time.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.Regex;

public class RegexFilter implements EntryFilter
{
    private final Regex regex;
    
    public RegexFilter(final String pattern) {
        try {
            this.regex = new Perl5RegexFactory().create(pattern);
        }
        catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
    
    /**
     * Calls the synchronized name overload, so entry checks take the same lock.
     */
    public boolean matches(final FileEntry2 entry) {
        return this.matches(entry.getName());
    }
    
    public synchronized boolean matches(final String name) {
        return this.regex.matches(name);
    }
}
