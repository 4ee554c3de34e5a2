/*
 * Stand-in for a commercial look and feel (com.incors.plaf.alloy.AlloyLookAndFeel, not served by any
 * registry): Swing's own Metal look and feel, with the members this project calls.
 */
package com.incors.plaf.alloy;

import java.awt.Window;
import java.util.Properties;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Metal, with look-and-feel properties and a theme that can be changed while the windows are open.
 */
public class AlloyLookAndFeel extends MetalLookAndFeel {

    private static final Properties properties = new Properties();

    /**
     * Sets a look-and-feel property.
     */
    public static void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    /**
     * Makes the theme current; with update, applies it to every open window.
     */
    public void setTheme(AlloyTheme theme, boolean update) {
        setCurrentTheme(theme);
        if (update) {
            try {
                UIManager.setLookAndFeel(this);
            } catch (Exception e) {
                return;
            }
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                SwingUtilities.updateComponentTreeUI(windows[i]);
            }
        }
    }
}
