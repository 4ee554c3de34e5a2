package com.elrorio.inet.mft.subsystems.reporting.html;

import java.io.File;
import java.io.IOException;

/**
 * Draws a chart into an image file in the directory given and returns the HTML that shows it.
 */
public interface ChartFormatter {

    String format(Chart chart, File directory, String graphTitle) throws IOException;
}
