package com.elrorio.util;

import java.util.Properties;

/**
 * Properties with typed values: booleans and numbers are kept as their text.
 */
public class DataProperties extends Properties {

    public DataProperties() {
    }

    /** Copies the given properties. */
    public DataProperties(Properties properties) {
        putAll(properties);
    }

    public boolean getProperty(String key, boolean defaultValue) {
        String value = getProperty(key);
        return value != null ? Boolean.valueOf(value.trim()).booleanValue() : defaultValue;
    }

    /** @return the value, or the default one if it is missing or no number */
    public int getProperty(String key, int defaultValue) {
        String value = getProperty(key);
        try {
            return value != null ? Integer.parseInt(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getProperty(key, defaultValue);
    }

    public void setProperty(String key, boolean value) {
        setProperty(key, String.valueOf(value));
    }

    public void setProperty(String key, int value) {
        setProperty(key, String.valueOf(value));
    }

    public void setProperty(String key, long value) {
        setProperty(key, String.valueOf(value));
    }

    public void setBoolean(String key, boolean value) {
        setProperty(key, value);
    }

}
