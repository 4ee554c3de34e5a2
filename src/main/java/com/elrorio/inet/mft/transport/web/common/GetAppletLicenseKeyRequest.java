/*
 * Collects a license key through the event handlers: fire passes this event to each
 * GetAppletLicenseKeyRequest$Handler, and one of them may call setLicenseKey. getLicenseKey stays
 * null when no handler sets a key.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GetAppletLicenseKeyRequest extends AbstractEvent {
    private String licenseKey;

    public GetAppletLicenseKeyRequest(EventContext context) {
        super(context);
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * Rejects null. Unlike the image and resource requests, this setter does not call setHandled.
     */
    public void setLicenseKey(String licenseKey) {
        Assert.notNull(licenseKey);

        this.licenseKey = licenseKey;
    }

    public GetAppletLicenseKeyRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((GetAppletLicenseKeyRequest$Handler) eventHandler).handle(this);
    }

}
