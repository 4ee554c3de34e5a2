/*
 * Asks handlers for a domain's text resources in a given locale, together with a flag for whether
 * the applet interface is being served. A handler replies through setResources, which marks the
 * event handled. The caller calls fire, then getResources, which is null when no handler answered.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Locale;

public class GetDomainResourcesRequest extends AbstractEvent {
    private final Locale locale;

    private final String domain;
    private final boolean appletUi;
    private TaggedProperties resources;

    /**
     * Domain must pass isValidString and locale must be non-null; appletUi is taken as given.
     */
    public GetDomainResourcesRequest(EventContext context, String domain, Locale locale, boolean appletUi) {
        super(context);

        Assert.isValidString(domain);
        this.domain = domain;

        Assert.notNull(locale);
        this.locale = locale;

        this.appletUi = appletUi;
    }

    public String getDomain() {
        return domain;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isAppletUi() {
        return appletUi;
    }

    public TaggedProperties getResources() {
        return resources;
    }

    /**
     * The assertion runs before the field is set and before setHandled, so a null argument leaves
     * both untouched. A later handler calling this replaces the earlier handler's properties.
     */
    public void setResources(TaggedProperties resources) {
        Assert.notNull(resources);

        this.resources = resources;

        setHandled();
    }

    public GetDomainResourcesRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(GetDomainResourcesRequest request);
    }
}
