package com.elrorio.util.gui.background;

/**
 * Runs code on the user interface's thread, through the provider set (Swing's event dispatch thread
 * unless another is set; at once, in the calling thread, when it is set to null).
 */
public final class EDT {

    private static Provider provider = new com.elrorio.util.gui.background.swing.SwingProvider();

    private EDT() {
    }

    public static synchronized void setProvider(Provider newProvider) {
        provider = newProvider;
    }

    public static void invokeLater(Runnable runnable) {
        Provider current;
        synchronized (EDT.class) {
            current = provider;
        }
        if (current != null) {
            current.invokeLater(runnable);
        } else {
            runnable.run();
        }
    }

    /** Hands code to the user interface's thread. */
    public interface Provider {
        void invokeLater(Runnable runnable);
    }

}
