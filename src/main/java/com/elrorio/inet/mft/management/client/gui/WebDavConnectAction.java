/*
 * Context action that loads a WebDAV resource chosen in a resource selector. It stops if the
 * selector reports that the entry is not correct. When the descriptor uses credentials, it first
 * asks for them in a dialog and writes them into the descriptor. It then runs a resource load
 * dialog and shows a success notice, or fires an error event for any throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class WebDavConnectAction extends ContextAction {

    private static final String description = decrypt(prepare(""));
    private static final String successMessage = decrypt(prepare(""));
    private static final String failureTitle = decrypt(prepare(""));
    private static final String name = decrypt(prepare(""));
    private static final String successTitle = decrypt(prepare(""));
    private final ResourceSelector source;
    private static final String failureMessage = decrypt(prepare(""));

    public WebDavConnectAction(EventContext context, ResourceSelector source) {
        super(context, name, description);
        Assert.notNull(source);
        this.source = source;
    }

    public void actionPerformed(ActionEvent e) {
        if(!source.isCorrect()) {
            return;
        }
        // The cast assumes the selector holds a WebDavResourceDescriptor; any other kind throws
        // ClassCastException here, outside the try block.
        WebDavResourceDescriptor d = (WebDavResourceDescriptor) source.getDescriptor();
        if(d.getUsingCredentials()) {
            ExportDialog dialog = new ExportDialog(context);
            boolean canceled = confirmCredentials(dialog);
            if(canceled) {
                return;
            }
            // The dialog's file name and folder fields supply the username and password. The
            // descriptor is changed in place, so the values stay on it after this action.
            d.setUsername(dialog.getFileName());
            d.setPassword(dialog.getFolder());
        }
        try {
            (new ResourceLoadDialog(context, d)).execute3();
            (new Notification(context, successTitle, successMessage, 1)).show();
        } catch(Throwable t) {
            (new ErrorEvent(context, t, true)).fire();
        }
    }

    /**
     * Returns true when the user canceled. setVisible must block until the dialog closes for the
     * canceled state to be read correctly.
     */
    private boolean confirmCredentials(ExportDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Flips a single-character input with a fixed XOR; other inputs pass through unchanged.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 64;
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decrypt(char[] chars) {
        // XORs each character with one of five keys chosen by position modulo five, then interns
        // the result.
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] ^= key;
        }
        return (new String(chars)).intern();
    }
}
