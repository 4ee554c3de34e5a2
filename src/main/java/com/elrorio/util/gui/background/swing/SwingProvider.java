package com.elrorio.util.gui.background.swing;

import com.elrorio.util.gui.background.EDT;
import javax.swing.SwingUtilities;

/**
 * Hands code to Swing's event dispatch thread.
 */
public class SwingProvider implements EDT.Provider {

    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

}
