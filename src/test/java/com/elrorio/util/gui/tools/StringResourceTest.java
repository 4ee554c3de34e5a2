package com.elrorio.util.gui.tools;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import org.junit.Test;

/**
 * A string resource is the text that the context's handler gives for its code, filled with its
 * arguments; a code no handler knows shows as itself.
 */
public class StringResourceTest {

    private final CommonEventContext context = new CommonEventContext("gui");

    @Test
    public void textComesFromTheContextAndIsFilled() {
        context.bind(GetStringRequest.class, new GetStringRequest.Handler() {
            public void handle(GetStringRequest request) {
                if ("users.count".equals(request.getCode())) {
                    request.setValue("{0} users");
                }
            }
        });
        assertEquals("3 users", new StringResource(context, "users.count", Integer.valueOf(3)).toString());
        assertEquals("7 users", new StringResource(context, "users.count").toString(Integer.valueOf(7)));
        assertEquals("missing.key", new StringResource(context, "missing.key").toString());
    }

    @Test(expected = HandleException.class)
    public void idRequestWithoutHandlerFails() {
        new GetIdRequest(context).fire();
    }
}
