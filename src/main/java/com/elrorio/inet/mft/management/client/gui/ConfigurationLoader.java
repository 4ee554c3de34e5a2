/*
 * Supplies the default Configuration array for the current connection, caching it as a connection
 * attribute. load first looks for a cached array; only if none is found does it run a
 * GetDefaultConfigurationsTask as a long task, read its result and store it on the connection for
 * later loads. getConfigurations and findConfiguration read the array that load filled, so load
 * must be called first. Failing to reach the connection while reading counts as a cache miss,
 * while failing to write fires an ErrorEvent and the loaded array is still kept.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetDefaultConfigurationsTask;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.client.ConnectionRequestEvent;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.StringResource;

public final class ConfigurationLoader extends ManagementLongTask {

    private static final String titleKey = decodeXor(toXorChars(""));
    private static final String attributeKey = decodeXor(toXorChars(""));
    /**
     * Set only by load: either the cached array or the task's result; stays null until load is
     * called.
     */
    private Configuration[]  configurations;

    public ConfigurationLoader(EventContext context) {
        super(
            context,new StringResource(context,titleKey).toString(),true,
            new GetDefaultConfigurationsTask(context)
        );
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    public Configuration findConfiguration(Class configurationType) {
        // Returns the first entry accepted by an Instance predicate built from the given class,
        // searching the loaded array.
        return (Configuration)Algorithms.find(
            configurations,new Instance(configurationType)
        );
    }

    public ConfigurationLoader load() throws Throwable {
        // Cleared first so a stale result from an earlier call is never returned if this load
        // fails.
        configurations = null;
        if(!loadCached()) {
            start();
            // assertSuccess runs before the result is read, so a failed task leaves configurations
            // null and throws instead of caching nothing.
            assertSuccess();
            configurations = ((GetDefaultConfigurationsTask)task).getConfigurations2();
            saveCached();
        }
        // Returns itself so a caller can chain load().findConfiguration(...).
        return this;
    }

    // reads configurations previously stored on the connection
    private boolean loadCached() {
        try {
            // Asks for the connection by dispatching a ConnectionRequestEvent, then reads the
            // attribute stored under attributeKey.
            Configuration[] attribute = (Configuration[])(Configuration[])new ConnectionRequestEvent(getContext())
                .dispatch().getConnection().getAttribute(attributeKey);
            // A missing attribute means no earlier load has cached anything, so load falls back to
            // running the task.
            if(attribute == null)
                return false;
            configurations = attribute;
            return true;
        } catch(HandleException exception) {
            return false;
        }
    }

    private void saveCached() {
        try {
            new ConnectionRequestEvent(getContext()).dispatch().getConnection()
                .setAttribute(attributeKey,configurations);
        } catch(HandleException exception) {
            // A write failure is reported but not rethrown, so load still returns with the freshly
            // loaded array.
            new ErrorEvent(context,exception).fire();
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length==1)
            chars[0] ^= 0x51;
        return chars;
    }

    // decodes the encoded string constants with a repeating five-value XOR key
    private static String decodeXor(char[] chars) {
        int length = chars.length;
        for(int i = 0; length>i; i++) {
            int key;
            switch(i%5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
