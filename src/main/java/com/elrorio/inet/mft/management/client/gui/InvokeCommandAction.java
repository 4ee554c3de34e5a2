/*
 * Action whose only effect is to call refreshControls on the ServiceLimitsPanel it was given. The
 * panel must not be null, and the action's name and description come from the labels array.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class InvokeCommandAction extends ContextAction {

    public InvokeCommandAction(EventContext context, ServiceLimitsPanel panel) {
        // labels[1] is passed as the name and labels[0] as the description, in reverse index
        // order.
        super(context, labels[1], labels[0]);
        Assert.notNull(panel);
        endpoint = panel;
    }

    public void actionPerformed(ActionEvent e) {
        endpoint.refreshControls();
    }

    private final ServiceLimitsPanel endpoint;

    private static final String[] labels;

    static {
        labels = new String[]{ decodeString(stringToChars("")), decodeString(stringToChars("")) };
    }

private static char[] stringToChars(String xorString) {char[] xorChars = xorString.toCharArray();if(xorChars.length == 1) xorChars[0] ^= 0x66;return xorChars;}

private static String decodeString(char[] xorChars) {for(char i = 0, x = (char) xorChars.length, t; x > i; i++) {t = xorChars[i];switch(i % 5) {case 0:t ^= 0x1;break;case 1:t ^= 0x7b;break;case 2:t ^= 0x4e;break;case 3:t ^= 0x5c;break;default:t ^= 0x66;}xorChars[i] = t;}return new String(xorChars).intern();}
}
