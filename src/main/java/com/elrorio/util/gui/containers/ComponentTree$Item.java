package com.elrorio.util.gui.containers;

import java.util.Locale;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A node of a {@link ComponentTree}: the component it stands for, with its name, text and icons.
 */
public interface ComponentTree$Item {

    String getName();

    String getText();

    Icon getIcon();

    Icon getExpandedIcon();

    JComponent asJComponent();

    void setLocale(Locale locale);

}
