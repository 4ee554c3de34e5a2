package com.elrorio.inet;

/**
 * This interface decides whether a session context is accepted.
 */
public interface ConnectionFilter {

    
    /**
     * 
     * Checks the specified session context.
     * 
     * @param context Session context to check.
     * @return <code>true</code> if <code>context</code> is accepted.
     */
    public boolean accepts(ClientSessionContext context);
}
