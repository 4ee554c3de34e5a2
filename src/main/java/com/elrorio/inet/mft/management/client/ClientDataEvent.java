/*
 * Event that a listener fills with the client's data sets: metrics, themes, current and supported
 * locales, and handler and service classes. dispatch hands the event to each bound handler through
 * accept, which casts the handler to ClientEventListener. A listener answers by calling populate,
 * which stores all six arrays and marks the event handled. assertHandled then checks that some
 * listener did so. Each getter returns null until populate has run.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

public class ClientDataEvent extends AbstractEvent {

    private Metrics[] metrics;
    private ThemeInfo[] themes;
    private Locale[] locales;
    private Locale[] supportedLocales;
    private Class[] handlerClasses;
    private Class[] serviceClasses;

    public ClientDataEvent(EventContext eventContext) {
        super(eventContext);
    }

    public Metrics[] getMetrics() {
        return metrics;
    }

    public ThemeInfo[] getThemes() {
        return themes;
    }

    public Locale[] getLocales() {
        return locales;
    }

    public Locale[] getSupportedLocales() {
        return supportedLocales;
    }

    public Class[] getHandlerClasses() {
        return handlerClasses;
    }

    public Class[] getServiceClasses() {
        return serviceClasses;
    }

    /**
     * The checks and assignments alternate, so fields are stored in argument order. setHandled
     * comes last, after all six arrays have been stored.
     */
    public void populate(Metrics[] metrics, ThemeInfo[] themes, Locale[] locales, Locale[] supportedLocales
            , Class[] handlerClasses, Class[] serviceClasses) {
        Assert.notNull(metrics);
        this.metrics = metrics;
        Assert.notNull(themes);
        this.themes = themes;
        Assert.notNull(locales);
        this.locales = locales;
        Assert.notNull(supportedLocales);
        this.supportedLocales = supportedLocales;
        Assert.notNull(handlerClasses);
        this.handlerClasses = handlerClasses;
        Assert.notNull(serviceClasses);
        this.serviceClasses = serviceClasses;
        setHandled();
    }

    /**
     * Handlers run first, then assertHandled checks the mark that populate sets. The same instance
     * is returned so the caller can read the getters in one expression.
     */
    public ClientDataEvent dispatch() {
        iterateHandlers();
        assertHandled();

        return this;
    }

    /**
     * Every handler bound for this event type must implement ClientEventListener, or this cast
     * throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ClientEventListener) eventHandler).handle(this);
    }
}
