/*
 * Orders Class objects by the part of getName after the last '.'; for example, a.b.Zeta against
 * c.Alpha compares Zeta with Alpha and returns a positive value. Arguments that are not Class
 * objects throw ClassCastException.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;

class SimpleNameComparator implements Comparator {
    final GuiClientApplication application;

    SimpleNameComparator(GuiClientApplication application) {
        this.application = application;
    }

    public int compare(Object obj1, Object obj2) {
        String s1 = ((Class)obj1).getName();
        int index = s1.lastIndexOf('.');
        if (index != -1)
            s1 = s1.substring(index + 1);
        String s2 = ((Class)obj2).getName();
        index = s2.lastIndexOf('.');
        if (index != -1)
            s2 = s2.substring(index + 1);

        return s1.compareTo(s2);
    }
}
