/*
 * Passes a domain and a service descriptor to each bound ServiceDescriptorEvent3Handler.
 * complete() runs the handlers and then picks one of three outcomes. If no handler marked the
 * event handled, it throws a new FailureEvent with a fixed message. If a handler recorded a
 * failure, it throws that FailureEvent. Otherwise it returns the event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceDescriptorEvent3 extends AbstractEvent {

    private final Domain owner;
    private final ServiceDescriptor descriptor;
    private FailureEvent failure;
    private static final String message = decodeString(xorChars(""));

    public ServiceDescriptorEvent3(EventContext eventContext, Domain domain, ServiceDescriptor serviceDescriptor) {
        super(eventContext);
        Assert.notNull(domain);
        owner = domain;
        Assert.notNull(serviceDescriptor);
        descriptor = serviceDescriptor;
    }

    public Domain getOwner() {
        return this.owner;
    }

    public ServiceDescriptor getDescriptor() {
        return this.descriptor;
    }

    /**
     * Delegates to AbstractEvent, so a handler can accept the descriptor without supplying a
     * failure.
     */
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Storing a failure also marks the event handled, so complete() throws this failure rather
     * than the one for an unhandled event.
     */
    public void setFailure(FailureEvent failureEvent) {
        Assert.notNull(failureEvent);
        this.failure = failureEvent;
        this.setHandled();
    }

    public ServiceDescriptorEvent3 complete() throws FailureEvent {
        this.iterateHandlers();
        // The handled check runs before the failure check, and setFailure always sets handled, so
        // an unhandled event never carries a failure.
        if (!this.handled) {
            throw new FailureEvent(message);
        } else if (this.failure != null) {
            throw this.failure;
        } else {
            return this;
        }
    }

    protected void accept(EventHandler eventHandler) {
        ((ServiceDescriptorEvent3Handler)eventHandler).handle(this);
    }

    // First step of decoding an encoded string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x67;
        }
        return chars;
    }

    // Second step: XOR each character with a rotating five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
