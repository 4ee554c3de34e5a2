package com.elrorio.util.gui.tools;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.awt.print.Printable;

/**
 * Prints a printable after the user chose the printer in the print dialog.
 */
public class CommonPrinter {

    /** @return whether it was printed (false if the user canceled) */
    public boolean print(Printable printable) throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(printable);
        if (!job.printDialog()) {
            return false;
        }
        job.print();
        return true;
    }

}
