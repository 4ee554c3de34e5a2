/*
 * Action that deletes a named domain after the user confirms. It first runs ServiceLookupDialog
 * for the name and then asks the ClientSession to remove the domain. Any Throwable from either
 * step is sent to ErrorEvent instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

final class DeleteItemAction extends ContextAction {

    /**
     * Both the item name and the session are checked for null here, so actionPerformed can use
     * them without further checks.
     */
    public DeleteItemAction(EventContext context, String itemName, ClientSession serviceManager) {
        super(context, name, description);
        Assert.notNull(itemName);
        this.itemName = itemName;
        Assert.notNull(serviceManager);
        this.manager = serviceManager;
    }

    public void actionPerformed(ActionEvent e) {
        if (!confirm()) {
            return;
        }
        try {
            // The order matters: if this step throws, removeDomain is skipped and the domain stays
            // in place.
            new ServiceLookupDialog(context, itemName).execute2();
            manager.removeDomain(itemName);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private boolean confirm() {
        // The item name is passed to the confirmation as its argument; a false result means the
        // user declined and nothing is deleted.
        return new Confirmation(context, confirmMessage, confirmTitle).show(itemName);
    }

    private final String itemName;
    private final ClientSession manager;
    private static final String name;
    private static final String description;
    private static final String confirmMessage;
    private static final String confirmTitle;

    static {
        name = decodeString(stringToChars(""));
        description = decodeString(stringToChars(""));
        confirmMessage = decodeString(stringToChars(""));
        confirmTitle = decodeString(stringToChars(""));
    }

private static char[] stringToChars(String xorString) {char[] xorChars = xorString.toCharArray();if(xorChars.length == 1) xorChars[0] ^= 0x37;return xorChars;}

private static String decodeString(char[] xorChars) {for(char i = 0, x = (char) xorChars.length, t; x > i; i++) {t = xorChars[i];switch(i % 5) {case 0:t ^= 0x23;break;case 1:t ^= 0x71;break;case 2:t ^= 0x51;break;case 3:t ^= 0x2b;break;default:t ^= 0x37;}xorChars[i] = t;}return new String(xorChars).intern();}
}
