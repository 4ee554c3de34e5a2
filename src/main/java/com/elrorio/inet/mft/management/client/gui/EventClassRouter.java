/*
 * Answers TypeResolutionEvent requests with an action panel for the requested class. Callers
 * register a panel class for each event class. On resolution a registered class is created by
 * reflection, and an unregistered one gets a generic ActionPropertiesPanel. The router binds in
 * its constructor and unbinds in destroy. The registry map is state that registerHandler and
 * unregisterHandler change between resolutions.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventClassRouter implements Destroyable, PanelStateHandler {
    private final EventContext context;
    private final Map handlerClasses;
    private final Logger logger;
    private static final String[] messages = {
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };

    public EventClassRouter(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        handlerClasses = new HashMap();
        logger = Logger.getLogger(messages[0]);
        this.context.bind(TypeResolutionEvent.class, this);
    }

    public void registerHandler(Class eventClass, Class handlerClass) {
        Assert.notNull(eventClass);
        Assert.notNull(handlerClass);
        // A second registration for the same event class replaces the first.
        handlerClasses.put(eventClass, handlerClass);
    }

    public void unregisterHandler(Class eventClass) {
        handlerClasses.remove(eventClass);
    }

    public void onPanelEvent(TypeResolutionEvent event) {
        Class eventClass = event.getTargetClass();
        Class handlerClass = (Class) handlerClasses.get(eventClass);
        // The assign controls are hidden for every source except LogUpdatedEvent, for which
        // hideAssign is false.
        boolean hideAssign = event.getSourceClass() != LogUpdatedEvent.class;
        if (handlerClass == null) {
            AbstractActionPanel genericPanel = new ActionPropertiesPanel(context, eventClass, hideAssign);
            event.setResult(genericPanel);
        } else {
            try {
                // getConstructor finds only a public constructor taking exactly (EventContext,
                // boolean); a registered class without one fails here.
                Constructor constructor = handlerClass.getConstructor(EventContext.class, boolean.class);
                // The boolean is passed boxed, as reflective invocation requires.
                AbstractActionPanel instance = (AbstractActionPanel) constructor.newInstance(context, Boolean.valueOf(hideAssign));
                event.setResult(instance);
            } catch (Exception e) {
                // On any reflective failure, including a class that isn't an AbstractActionPanel,
                // a warning is logged and no result is set, so the event stays unanswered.
                logger.log(Level.WARNING, messages[1], e);
            }
        }
    }

    public void destroy() {
        context.unbind(TypeResolutionEvent.class, this);
    }

    private static char[] stringToChars(String data) {
        char[] test = data.toCharArray();
        if (test.length == 1) {
            test[0] ^= '[';
        }
        return test;
    }

    // Reverses the build-time string obfuscation.
    private static String decodeString(char[] data) {
        int i = 0;
        int length = data.length;
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 91;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
            i++;
        }
        return new String(data).intern();
    }
}
