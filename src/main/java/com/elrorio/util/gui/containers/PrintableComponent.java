package com.elrorio.util.gui.containers;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import javax.swing.JComponent;

/**
 * Prints a component on pages, scaled down to the page width if wider, cut in page-high slices.
 */
public class PrintableComponent implements Printable {

    private final JComponent component;

    public PrintableComponent(JComponent component) {
        this.component = component;
    }

    public int print(Graphics graphics, PageFormat format, int pageIndex) {
        double width = Math.max(1, component.getWidth());
        double scale = Math.min(1.0, format.getImageableWidth() / width);
        double pageHeight = format.getImageableHeight() / scale;
        if (pageIndex * pageHeight >= component.getHeight()) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g = (Graphics2D) graphics;
        g.translate(format.getImageableX(), format.getImageableY());
        g.scale(scale, scale);
        g.translate(0, -pageIndex * pageHeight);
        component.printAll(g);
        return PAGE_EXISTS;
    }

}
