/*
 * Requests the bytes of a named image for a domain. A handler answers with setImageData, which
 * also marks the event handled; getImageData returns null until a handler does so.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GetDomainImageRequest extends AbstractEvent {
    private final String domainName;
    private final String imageName;
    private byte[] imageData;

    public GetDomainImageRequest(EventContext context, String domainName, String imageName) {
        super(context);

        Assert.isValidString(domainName);
        this.domainName = domainName;

        Assert.isValidString(imageName);
        this.imageName = imageName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getImageName() {
        return imageName;
    }

    public byte[] getImageData() {
        return imageData;
    }

    /**
     * setHandled runs only after the non-null check passes, so a null argument fails the assertion
     * and leaves the event unhandled. The array reference is stored as passed in.
     */
    public void setImageData(byte[] imageData) {
        Assert.notNull(imageData);

        this.imageData = imageData;

        setHandled();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public GetDomainImageRequest fire() {
        iterateHandlers();
        return this;
    }

    public static interface Handler extends EventHandler {
        void handle(GetDomainImageRequest request);
    }
}
