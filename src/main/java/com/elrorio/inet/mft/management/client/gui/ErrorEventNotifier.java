/*
 * Turns each ErrorEvent raised in its EventContext into a warning log entry, a StatusEvent and a
 * user Notification. The constructor registers the instance as an ErrorEvent handler and destroy
 * unregisters it, so the two calls bracket its lifetime.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorEventNotifier implements Destroyable, ErrorEvent.Handler {
    private final EventContext context;
    private final Logger logger;
    private static final String loggerName = xorDecode(toXorChars(""));
    private static final String defaultMessageKey = xorDecode(toXorChars(""));
    private static final String notificationTitleKey = xorDecode(toXorChars(""));

    public ErrorEventNotifier(EventContext ctx) {
        Assert.notNull(ctx);
        this.context = ctx;
        this.logger = Logger.getLogger(loggerName);
        // Binding comes last, so context and logger are already set before any event can arrive.
        this.context.bind(ErrorEvent.class, this);
    }

    public void handle(ErrorEvent e) {
        Throwable error = e.getError();
        // Logged with an empty message; the detail is carried by the attached throwable.
        logger.log(Level.WARNING, "", error);
        // An exception created without text, for example new RuntimeException(), has a null
        // message, so the localized default is shown instead.
        String message = error.getMessage() != null ? error.getMessage() : new StringResource(context, defaultMessageKey).toString();
        new StatusEvent(context, message).fire();
        new Notification(context, notificationTitleKey, message).show();
    }

    public void destroy() {
        context.unbind(ErrorEvent.class, this);
    }

    private static char[] toXorChars(String s) {
        // Only a one-character input gets this extra XOR; the returned array is new, so xorDecode
        // can change it in place.
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 37;
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] cs) {
        int i = 0;
        for (int size = cs.length; i < size; ++i)
            cs[i] ^= switch (i % 5) {
                case 0 -> 108;
                case 1 -> 17;
                case 2 -> 95;
                case 3 -> 97;
                default -> 37;
            };
        return new String(cs).intern();
    }
}
