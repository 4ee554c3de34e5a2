/*
 * Accepts a class only when its direct superclass is exactly AbstractAction. Deeper subclasses,
 * AbstractAction itself and interfaces, whose superclass is null, are rejected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.ClassFilter;

/**
 * <code>ClassFilter2</code> accepts classes that directly extend
 * <code>AbstractAction</code>.
 */
class ClassFilter2
    implements ClassFilter {

    private final static Class abstractActionClass = AbstractAction.class;

    public boolean accept(Class cls) {
        Class superclass = cls.getSuperclass();
        return abstractActionClass.equals(superclass);
    }
}
