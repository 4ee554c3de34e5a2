package com.elrorio.util;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Properties tagged with a name (a language code, say) and a name to show.
 */
public class TaggedProperties extends Properties {

    private final String tag;
    private final String displayName;

    /** Untagged properties. */
    public TaggedProperties() {
        this(null, null, null);
    }

    /** A copy of the properties, with their tag if they have one. */
    public TaggedProperties(Properties properties) {
        this(properties instanceof TaggedProperties ? ((TaggedProperties) properties).getTag() : null,
            properties instanceof TaggedProperties ? ((TaggedProperties) properties).getDisplayName() : null,
            properties);
    }

    /** Untagged properties of the texts of a resource bundle. */
    public TaggedProperties(ResourceBundle bundle) {
        this(null, null, null);
        for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements();) {
            String key = keys.nextElement();
            setProperty(key, bundle.getString(key));
        }
    }

    public TaggedProperties(String tag, String displayName, Properties properties) {
        this.tag = tag;
        this.displayName = displayName;
        if (properties != null) {
            putAll(properties);
        }
    }

    /** Sets the properties searched for the keys these ones lack. */
    public void setDefaults(Properties defaults) {
        this.defaults = defaults;
    }

    public String getTag() {
        return tag;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** @return a resource bundle of these properties */
    public ResourceBundle asResourceBundle() {
        return new ResourceBundle() {
            protected Object handleGetObject(String key) {
                return getProperty(key);
            }

            @SuppressWarnings("unchecked")
            public Enumeration<String> getKeys() {
                return (Enumeration<String>) propertyNames();
            }
        };
    }

    public String toString() {
        return displayName;
    }

    /** Orders tagged properties by their tags. */
    public static class TagComparator implements Comparator<TaggedProperties> {
        public int compare(TaggedProperties first, TaggedProperties second) {
            return String.valueOf(first.getTag()).compareTo(String.valueOf(second.getTag()));
        }
    }

}
