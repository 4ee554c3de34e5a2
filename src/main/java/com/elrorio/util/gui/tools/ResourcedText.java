package com.elrorio.util.gui.tools;

import com.elrorio.util.Resources;
import java.util.Locale;

/**
 * A text of a resource bundle, read in the locale last set.
 */
public class ResourcedText {

    private final Resources resources;
    private final String key;

    public ResourcedText(Resources resources, String key) {
        this.resources = resources;
        this.key = key;
    }

    public void setLocale(Locale locale) {
        resources.setLocale(locale);
    }

    public String getValue() {
        return resources.getString(key);
    }

    public String toString() {
        return getValue();
    }

}
