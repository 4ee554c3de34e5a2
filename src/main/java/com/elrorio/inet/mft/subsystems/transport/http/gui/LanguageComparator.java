package com.elrorio.inet.mft.subsystems.transport.http.gui;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders locales by their display names.
 */
class LanguageComparator implements Comparator<Locale> {

    public int compare(Locale a, Locale b) {
        return a.getDisplayName().compareTo(b.getDisplayName());
    }
}
