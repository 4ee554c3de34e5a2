package com.elrorio.util.application;

import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * An application starts by firing InitApplicationRequest on its context: the first handler that
 * fails stops the start with its error.
 */
public class InitApplicationRequestTest {

    private final EventContext context = new CommonEventContext("test");
    private final List<String> calls = new ArrayList<String>();

    private InitApplicationRequest.Handler handler(final String name, final Exception error) {
        return new InitApplicationRequest.Handler() {
            public void handle(InitApplicationRequest request) {
                calls.add(name);
                if (error != null) {
                    request.setError(error);
                }
            }
        };
    }

    @Test
    public void firstFailureStopsTheStartWithItsError() {
        Exception failure = new IllegalStateException("no display");
        context.bind(InitApplicationRequest.class, handler("frame", failure));
        context.bind(InitApplicationRequest.class, handler("panels", null));
        try {
            new InitApplicationRequest(context).fire();
            fail("the start went on after a failed handler");
        } catch (AbstractRequest.RequestException e) {
            assertSame(failure, e.getCause());
            assertEquals(1, calls.size());
        }
    }
}
