/*
 * Carries a required FileSystem payload through the event system. dispatch asks the base class to
 * walk its handlers and then calls assertHandled before returning this, so calls can be chained.
 * Each handler is reached through accept, which casts it to SessionEventHandler2 and passes this
 * event to onSession.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class
     VfsEvent2
        extends AbstractEvent{

    private final FileSystem payload;

    public
        VfsEvent2(EventContext eventContext, FileSystem payload) {
            super(eventContext);
            Assert.notNull(payload);
            this.payload = payload;
        }

    public
        FileSystem
            getPayload(){
                return payload;
            }

    public
        void
            setHandled() {
                super.setHandled();
            }

    public
        VfsEvent2
            dispatch()
                throws
                    HandleException{

                iterateHandlers();

                assertHandled();

                return this;
            }

    /**
     * Every handler is cast without a check, so a handler of any other type registered for this
     * event fails with ClassCastException during dispatch.
     */
    protected
        void
            accept(EventHandler handler) {
                ((SessionEventHandler2) handler).onSession(this);
            }
}
