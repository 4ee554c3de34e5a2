package com.elrorio.inet.mft.management.client;

import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

/**
 * The admin client's own settings: its look-and-feel theme and its locale.
 */
public class ClientConfig {

    private ThemeInfo theme;
    private Locale locale;

    public ThemeInfo getTheme() {
        return theme;
    }

    public void setTheme(ThemeInfo theme) {
        this.theme = theme;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ClientConfig)) {
            return false;
        }
        ClientConfig other = (ClientConfig) o;
        return same(theme == null ? null : theme.getName(), other.theme == null ? null : other.theme.getName())
                && same(locale, other.locale);
    }

    @Override
    public int hashCode() {
        return locale == null ? 0 : locale.hashCode();
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
