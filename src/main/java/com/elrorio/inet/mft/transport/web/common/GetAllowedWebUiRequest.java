/*
 * Asks handlers which web interfaces, HTML and applet, are allowed for a scheme. Handlers set the
 * two flags, and the caller reads them on the instance that fire returns. Both flags start false,
 * so with no handler neither interface is allowed.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GetAllowedWebUiRequest extends AbstractEvent {
    private String scheme;
    private boolean htmlUiAllowed;
    private boolean appletUiAllowed;

    /**
     * The scheme must pass Assert.isValidString, which decides what counts as valid.
     */
    public GetAllowedWebUiRequest(EventContext context, String scheme) {
        super(context);

        Assert.isValidString(scheme);
        this.scheme = scheme;
    }

    public String getScheme() {
        return scheme;
    }

    public boolean isHtmlUiAllowed() {
        return htmlUiAllowed;
    }

    public void setHtmlUiAllowed(boolean htmlUiAllowed) {
        this.htmlUiAllowed = htmlUiAllowed;
    }

    public boolean isAppletUiAllowed() {
        return appletUiAllowed;
    }

    public void setAppletUiAllowed(boolean appletUiAllowed) {
        this.appletUiAllowed = appletUiAllowed;
    }

    /**
     * Handlers run in the order iterateHandlers visits them, and a later handler's setter
     * overwrites an earlier one's flag.
     */
    public GetAllowedWebUiRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(GetAllowedWebUiRequest request);
    }
}
