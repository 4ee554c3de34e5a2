/*
 * Orders Locale objects by their language display names in the default locale, compared as plain
 * strings; the AddLanguageAction argument is not kept.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;
import java.util.Locale;

class LocaleLanguageComparator implements Comparator {

    LocaleLanguageComparator(AddLanguageAction addlanguageaction) {
    }

    public int compare(Object obj, Object obj1) {
        return compareLanguages((Locale) obj, (Locale) obj1);
    }

    public int compareLanguages(Locale locale, Locale locale1) {
        return locale.getDisplayLanguage().compareTo(locale1.getDisplayLanguage());
    }
}
