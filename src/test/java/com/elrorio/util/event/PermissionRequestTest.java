package com.elrorio.util.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * An upload or a login asks the handlers bound to its context for permission (inet.vfs.ContentNode,
 * mft NamedPermissionRequest): every handler is asked until one denies; the denial comes back to the asker.
 */
public class PermissionRequestTest {

    interface Checker extends EventHandler {
        void check(Upload request);
    }

    static class Upload extends PermissionRequest {
        Upload(EventContext context) {
            super(context);
        }

        Upload fire() throws PermissionException {
            iterateHandlers();
            assertNotDenied();
            return this;
        }

        protected void accept(EventHandler handler) {
            ((Checker) handler).check(this);
        }
    }

    static class Recorder implements Checker {
        final String name;
        final List<String> asked;
        final PermissionException denial;

        Recorder(String name, List<String> asked, PermissionException denial) {
            this.name = name;
            this.asked = asked;
            this.denial = denial;
        }

        public void check(Upload request) {
            asked.add(name);
            if (denial != null) {
                request.setDenied(denial);
            }
        }
    }

    @Test
    public void firstDenialStopsTheAskingAndComesBack() {
        List<String> asked = new ArrayList<String>();
        PermissionException quota = new PermissionException("quota");
        CommonEventContext domain = new CommonEventContext("domain");
        domain.bind(Upload.class, new Recorder("rights", asked, null));
        domain.bind(Upload.class, new Recorder("quota", asked, quota));
        domain.bind(Upload.class, new Recorder("late", asked, null));
        try {
            new Upload(domain).fire();
            fail("a denied upload must fail");
        } catch (PermissionException e) {
            assertSame(quota, e);
        }
        assertEquals("[rights, quota]", asked.toString());
    }

    @Test
    public void uploadThatNoHandlerDeniesIsAllowed() throws PermissionException {
        List<String> asked = new ArrayList<String>();
        CommonEventContext domain = new CommonEventContext("domain");
        domain.bind(Upload.class, new Recorder("rights", asked, null));
        domain.bind(Upload.class, new Recorder("quota", asked, null));
        new Upload(domain).fire();
        new Upload(new CommonEventContext()).fire();
        assertEquals("[rights, quota]", asked.toString());
    }
}
