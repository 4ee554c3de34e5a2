package com.elrorio.inet.mft.subsystems.transport.http.gui;

import java.util.Locale;

/**
 * Picks one of the given locales.
 */
public interface LocalePresenter {

    void selectLocale(Locale[] locales, Listener listener);

    interface Listener {

        void onCompleted(LocalePresenter presenter, Locale locale);

        void onCancelled(LocalePresenter presenter);
    }
}
