/*
 * Asks the bound ServiceCreationHandlers to build a Service from a descriptor for an owning
 * domain. The handlers can also read the domain's configurations and an enabled flag. A handler
 * sets either a service or a failure, and both also call setHandled. complete() runs the handlers
 * and then throws an ErrorResponse naming the descriptor when none handled the event, throws the
 * recorded failure, or returns the event so the caller can read getService.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.service.Service;

public class ServiceRequestEvent extends AbstractEvent {

    private final Domain owner;
    private final ServiceDescriptor descriptor;
    private final Configuration[] configurations;
    private final boolean enabled;
    private Service service;
    private ErrorResponse failure;

    public ServiceRequestEvent(EventContext context, Domain owner, ServiceDescriptor descriptor, Configuration[] configurations, boolean enabled) {
        super(context);
        Assert.notNull(owner);
        this.owner = owner;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(configurations);
        this.configurations = configurations;
        this.enabled = enabled;
    }

    public Domain getOwner() {
        return owner;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Matching is delegated to Algorithms.find with an Instance adapter built from cls, and the
     * result is cast to Configuration.
     */
    public Configuration findConfiguration(Class cls) {
        return (Configuration) Algorithms.find(configurations, new Instance(cls));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Service getService() {
        return service;
    }

    /**
     * If a handler sets both a service and a failure, complete() still throws the failure, because
     * it checks failure before returning.
     */
    public void setService(Service value) {
        Assert.notNull(value);
        service = value;
        setHandled();
    }

    /**
     * A later call replaces an earlier failure, so complete() throws only the last one.
     */
    public void setFailure(ErrorResponse value) {
        Assert.notNull(value);
        failure = value;
        setHandled();
    }

    public ServiceRequestEvent complete() throws ErrorResponse {
        iterateHandlers();
        if (!handled) {
            // The descriptor is concatenated to the message, so its toString appears in the error.
            throw new ErrorResponse(message + descriptor);
        } else if (failure != null) {
            throw failure;
        } else {
            return this;
        }
    }

    /**
     * Every handler bound to this event must implement ServiceCreationHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ServiceCreationHandler)eventHandler).handle(this);
    }
    /**
     * Declared after complete() uses it, which is fine because the static field is initialised
     * before any instance method runs.
     */
    private static final String message = decodeString(xorChars(""));

    // First step of decoding an encoded string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    // Second step: XOR each character with a rotating five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
