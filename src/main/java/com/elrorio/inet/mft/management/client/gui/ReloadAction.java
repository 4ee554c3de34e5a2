/*
 * Swing action that resets a WebDAV configuration panel. It asks the panel for its default
 * configuration and applies it back, both through the panel's static helpers. The action's label
 * is resolved once, as a string resource through the event context, when the action is built.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReloadAction extends AbstractAction {

    private final WebDavConfigurationPanel panel;
    /**
     * Resource key for the action label. Static initialisation sets it before any constructor
     * runs.
     */
    private static final String name = decrypt(prepare(""));

    public ReloadAction(EventContext context, WebDavConfigurationPanel panel) {
        // The label is resolved once here, so the action keeps this text for its whole life.
        super(new StringResource(context, name).toString());
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        // The default is read and applied in one step, so the panel's current values are replaced
        // by the default configuration.
        WebDavConfigurationPanel.applyConfiguration(panel, WebDavConfigurationPanel.getDefaultConfiguration(panel));
    }

    /**
     * Flips a single-character input with a fixed XOR; other inputs pass through unchanged.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 38;
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decrypt(char[] chars) {
        // XORs each character with one of five position-based keys, then interns the result.
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] ^= key;
        }
        return (new String(chars)).intern();
    }
}
