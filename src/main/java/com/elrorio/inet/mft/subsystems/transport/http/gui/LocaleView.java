package com.elrorio.inet.mft.subsystems.transport.http.gui;

import java.util.Locale;

/**
 * The dialog that picks a language for the web client.
 */
public interface LocaleView {

    void show(Listener listener);

    void hide();

    Locale getLocale();

    void setLocale(Locale locale);

    void setLocales(Locale[] locales);

    interface Listener {

        void onSubmit(LocaleView view);

        void onCancel(LocaleView view);
    }
}
