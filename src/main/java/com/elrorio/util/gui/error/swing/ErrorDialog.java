package com.elrorio.util.gui.error.swing;

import com.elrorio.util.gui.error.ErrorView;
import java.awt.Component;
import javax.swing.JOptionPane;

/**
 * An error message box; subclasses give its title and message.
 */
public abstract class ErrorDialog implements ErrorView {

    private final Component parent;

    public ErrorDialog(Component parent) {
        this.parent = parent;
    }

    public void show() {
        JOptionPane.showMessageDialog(parent, getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    protected abstract String getMessage();

    protected abstract String getTitle();

}
