package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.Assert;

import java.util.Locale;

/**
 * Picks a locale in its dialog.
 */
public class VisualLocalePresenter implements LocalePresenter, LocaleView.Listener {

    private final LocaleView view;
    private LocalePresenter.Listener listener;

    public VisualLocalePresenter(LocaleView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void selectLocale(Locale[] locales, LocalePresenter.Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        view.setLocales(locales);
        view.setLocale(locales.length > 0 ? locales[0] : null);
        view.show(this);
    }

    public void onSubmit(LocaleView view) {
        Locale locale = view.getLocale();
        view.hide();
        if (locale != null) {
            listener.onCompleted(this, locale);
        } else {
            listener.onCancelled(this);
        }
    }

    public void onCancel(LocaleView view) {
        view.hide();
        listener.onCancelled(this);
    }
}
