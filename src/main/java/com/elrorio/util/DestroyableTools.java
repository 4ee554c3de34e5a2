package com.elrorio.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Destroys groups of objects.
 */
public final class DestroyableTools {

    private static final Logger log = Logger.getLogger(DestroyableTools.class.getName());

    private DestroyableTools() {
    }

    /** Destroys each {@link Destroyable} element; a failure is logged and the others still go. */
    public static void destroy(Collection elements) {
        for (Iterator i = elements.iterator(); i.hasNext();) {
            Object element = i.next();
            if (element instanceof Destroyable) {
                try {
                    ((Destroyable) element).destroy();
                } catch (RuntimeException e) {
                    log.log(Level.WARNING, "destroy failed: " + element, e);
                }
            }
        }
    }

}
