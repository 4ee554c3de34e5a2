/*
 * Action that opens an InfoDialog for the current context. The dialog is disposed as soon as
 * setVisible(true) returns, so each activation builds a new dialog and none is kept between uses.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class OpenDialogAction extends ContextAction {

    public OpenDialogAction(EventContext context) {
        super(context, name, description);
    }

    public void actionPerformed(ActionEvent e) {
        InfoDialog dialog = new InfoDialog(context);
        dialog.setVisible(true);
        dialog.dispose();
    }

    private static final String name;
    private static final String description;

    static {
        name = decodeString(stringToChars(""));
        description = decodeString(stringToChars(""));
    }

private static char[] stringToChars(String xorString) {char[] xorChars = xorString.toCharArray();if(xorChars.length == 1) xorChars[0] ^= 0x45;return xorChars;}

private static String decodeString(char[] xorChars) {for(char i = 0, x = (char) xorChars.length, t; x > i; i++) {t = xorChars[i];switch(i % 5) {case 0:t ^= 0x4b;break;case 1:t ^= 0x22;break;case 2:t ^= 0x59;break;case 3:t ^= 0x1f;break;default:t ^= 0x45;}xorChars[i] = t;}return new String(xorChars).intern();}
}
