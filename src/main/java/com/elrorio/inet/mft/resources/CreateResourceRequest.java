/*
 * Event asking a handler to create a Resource for a descriptor. A handler answers with either
 * setResource or setError, and both mark the request handled. fire dispatches to the bound
 * handlers and turns the outcome into a result. It returns the request itself on success, or
 * throws CreationException when nobody answered or when a handler reported an error.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;

public class CreateResourceRequest extends AbstractEvent {
    private final ResourceDescriptor descriptor;
    private Resource resource;
    /**
     * Failure reported by a handler, rethrown unchanged by fire.
     */
    private CreateResourceRequest$CreationException error;
    /**
     * Message for the exception that fire throws when no handler handled the request.
     */
    private static final String errorMessage = decode(toXorChars(""));

    public CreateResourceRequest(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return this.descriptor;
    }

    public Resource getResource() {
        return this.resource;
    }

    /**
     * Null is rejected. If a handler sets both a resource and an error, fire still throws, because
     * it checks the error before returning.
     */
    public void setResource(Resource resource) {
        Assert.notNull(resource);
        this.resource = resource;
        this.setHandled();
    }

    public Throwable getError() {
        return this.error;
    }

    public void setError(CreateResourceRequest$CreationException error) {
        Assert.notNull(error);
        this.error = error;
        this.setHandled();
    }

    /**
     * The checks run in order: an unhandled request is tested first, then a stored error.
     * getResource has a value only after a normal return.
     */
    public CreateResourceRequest fire() throws CreateResourceRequest$CreationException {
        this.iterateHandlers();
        if (!this.handled) {
            throw new CreateResourceRequest$CreationException(errorMessage);
        } else if (this.error != null) {
            throw this.error;
        } else {
            return this;
        }
    }

    @Override
    protected void accept(EventHandler handler) {
        ((CreateResourceRequest$Handler)handler).handle(this);
    }

    /**
     * A one-character input gets an extra XOR with 96 before decode; empty or longer input is left
     * as is.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 96);
        }

        return chars;
    }

    /**
     * XORs each character in place with 68, 106, 16, 102 or 96 by index modulo 5, then interns the
     * string.
     */
    private static String decode(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 68);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 106);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 16);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 102);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 96);
            }
        }

        return (new String(chars)).intern();
    }
}
