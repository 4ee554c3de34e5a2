package com.elrorio.util.gui.windows.exception;

/**
 * Told what the user does with an {@link ExceptionView}.
 */
public interface Listener {

    void onClose(ExceptionView view);

    void onDetails(ExceptionView view);

}
