/*
 * Orders panels so that instances of CustomAuthenticationPanel or its subclasses come after the
 * other panels: 1 is returned whenever the first argument is such a panel, and -1 when only the
 * second is. Two other panels compare equal, so a stable sort such as Collections.sort keeps their
 * relative order.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;

/**
 * <code>PanelOrderComparator</code> is a <code>Comparator</code> that puts
 * custom authentication panels after the others.
 *
 * @see AuthenticationServicePanel
 */
class PanelOrderComparator
    implements Comparator {

    final AuthenticationServicePanel owner;

    //**********************************************************************
    // Ineritance & Interface Implementation
    //**********************************************************************

    public int compare(Object a, Object b) {
        if (CustomAuthenticationPanel.class.isAssignableFrom(a.getClass()))
            return 1;
        if (CustomAuthenticationPanel.class.isAssignableFrom(b.getClass()))
            return -1;
        return 0;
    }

    private PanelOrderComparator(AuthenticationServicePanel aThis) {
        super();
        this.owner = aThis;
    }

    /**
     * The marker argument only selects this constructor and is otherwise ignored.
     */
    PanelOrderComparator(AuthenticationServicePanel panel, EmptyGuiMarker marker) {
        this(panel);
    }
}
