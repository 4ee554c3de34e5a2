/*
 * Applies the IP access rules being edited in an IPAccessRulesPanel by running a database task
 * with them, then reloads the panel from the stored state. Before anything runs, it checks the
 * configuration cache for IP access service support. If that support is absent, it shows a
 * notification naming the current license. Any failure is turned into an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class IPAccessApplyAction extends ContextAction {

    private final IPAccessRulesPanel ruleSource;

    /**
     * Index 2 and 3 label the action; index 0 and 1 are the title and message of the license
     * notification.
     */
    private static final String[] strings = {
    	decodeString(stringToChars("")),
    	decodeString(stringToChars("")),
    	decodeString(stringToChars("")),
    	decodeString(stringToChars(""))};

    public IPAccessApplyAction(EventContext context, IPAccessRulesPanel ruleSource) {
        super(context, strings[2], strings[3]);
        Assert.notNull(ruleSource);
        this.ruleSource = ruleSource;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // A false result has already shown the notification, so the action silently ends.
            if (isServiceAvailable()) {
                IPAccessRule [] rules = ruleSource.getRules();
                new IpAccessRuleDbTask(context, ruleSource.getName(), rules).runAndWait();
                // The reload runs only after runAndWait returns, so the panel reflects what the
                // task stored.
                ruleSource.loadRules();
            }
        } catch (Throwable ex) {
            new ErrorEvent(context, ex, true).fire();
        }
    }

    private boolean isServiceAvailable() throws Throwable {
        ConfigurationCache cache = ConfigurationCache.getInstance(context);
        // The check is on the descriptor class being known to the cache. The license name is shown
        // so the user can see which license lacks it.
        if (!cache.hasClass(IPAccessServiceDescriptor.class)) {
            showMessage(cache.getLicense().getName());
            return false;
        }
        return true;
    }

    private void showMessage(String message) {
        new Notification(context, strings[0], strings[1], 0).show(message);
    }

    private static char[] stringToChars(String str){
    	final char[] chs = str.toCharArray();
    	// A one-character input is XORed with 0x27 here, in addition to the per-index key in
    	// decodeString.
    	if (chs.length == 1) {
            chs[0] = (char) (chs[0] ^ 0x27);
        }
        return chs;
    }
    
    private static String decodeString(char[] chs){
    	for (int i = 0, len = chs.length; i < len; i++) {
            // The key index is i % 5. For i = 3 that selects 0x7D, and for i = 4 it selects 0x27.
            chs[i] = (char) (chs[i] ^ ((i % 5) == 0 ? 0x39 : (i % 5) == 1 ? 0x74 : (i % 5) == 2 ? 0x34 : (i % 5) == 3 ? 0x7D : 0x27));
        }
        return new String(chs).intern();
    }
    

}
