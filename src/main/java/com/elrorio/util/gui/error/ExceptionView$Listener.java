package com.elrorio.util.gui.error;

/**
 * Told what the user does with an {@link ExceptionView}.
 */
public interface ExceptionView$Listener {

    void onClose(ExceptionView view);

    void onDetails(ExceptionView view);

}
