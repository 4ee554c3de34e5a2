package com.elrorio.util.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * A context gives a posted request to the handlers attached for its class in turn until one
 * handles it, and fails when none does; bound handlers get the events fired until unbound.
 */
public class CommonEventContextTest {

    private final CommonEventContext context = new CommonEventContext("test");
    private final List<String> asked = new ArrayList<String>();

    static class Lookup implements Request<Lookup.Handler> {
        String answer;

        public boolean accept(Handler handler, EventContext context) throws RequestException {
            return handler.lookup(this);
        }

        public void onNotHandled() throws RequestException {
            throw new RequestNotHandledException(this);
        }

        interface Handler extends Request.RequestHandler {
            boolean lookup(Lookup request) throws RequestException;
        }
    }

    static class Ping extends AbstractEvent {
        Ping(EventContext context) {
            super(context);
        }

        protected void accept(EventHandler handler) {
            ((Handler) handler).ping(this);
        }

        interface Handler extends EventHandler {
            void ping(Ping event);
        }
    }

    private Lookup.Handler handler(final String name, final String answer) {
        return new Lookup.Handler() {
            public boolean lookup(Lookup request) {
                asked.add(name);
                request.answer = answer;
                return answer != null;
            }
        };
    }

    @Test
    public void requestGoesToHandlersUntilOneHandlesIt() throws Exception {
        context.attach(handler("cache", null), Lookup.class);
        context.attach(handler("store", "found"), Lookup.class);
        context.attach(handler("remote", "late"), Lookup.class);
        assertEquals("found", context.post(new Lookup()).answer);
        assertEquals("[cache, store]", asked.toString());
    }

    @Test
    public void unhandledRequestFails() {
        context.attach(handler("cache", null), Lookup.class);
        Lookup request = new Lookup();
        try {
            context.post(request);
            fail("an unhandled request passed");
        } catch (Request.RequestNotHandledException e) {
            assertSame(request, e.getRequest());
        } catch (Request.RequestException e) {
            fail("not the not-handled failure: " + e);
        }
    }

    @Test
    public void detachedHandlerIsNoLongerAsked() throws Exception {
        Lookup.Handler store = handler("store", "found");
        context.attach(store, Lookup.class);
        context.detach(store, Lookup.class);
        context.attach(handler("other", "x"), Lookup.class);
        context.post(new Lookup());
        assertEquals("[other]", asked.toString());
    }

    @Test
    public void firedEventReachesBoundHandlersUntilUnbound() {
        final List<Ping> pings = new ArrayList<Ping>();
        Ping.Handler handler = new Ping.Handler() {
            public void ping(Ping event) {
                pings.add(event);
            }
        };
        context.bind(Ping.class, handler);
        new Ping(context).iterateHandlers();
        context.unbind(Ping.class, handler);
        new Ping(context).iterateHandlers();
        assertEquals(1, pings.size());
    }
}
