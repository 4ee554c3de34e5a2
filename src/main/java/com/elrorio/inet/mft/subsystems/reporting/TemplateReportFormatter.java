/*
 * Turns a Report into text by loading a template from a DataSource and filling two tags in it: one
 * with the report name, the other with the joined output of the per-metrics formatters. format
 * drives the work. It reads the template, substitutes the name, then builds the body in
 * formatMetricses. For each Metrics, formatMetricses asks Algorithms.find for a formatter in the
 * collection that matches a Supports predicate, appends that formatter's text, and logs a warning
 * when none is found. Every failure along the way comes out as a FormatterException. The tags,
 * MIME type, logger name, warning prefix and charset are built once at class load by the two
 * static helpers.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter.FormatterException;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

public class TemplateReportFormatter implements ReportFormatter {

    /**
     * Used as the pattern of replaceAll, so it is read as a regular expression, not as literal
     * text.
     */
    private static final String REPORT_NAME_TAG = decodeXorString(toXorChars(""));
    /**
     * Substituted with plain String.replace, so every literal occurrence gets the whole metrics
     * output.
     */
    private static final String BODY_TAG = decodeXorString(toXorChars(""));

    private final DataSource templateFile;
    private final Collection<MetricsFormatter> metricsFormatters;

    /**
     * Both arguments must be non-null. The collection is stored by reference, so later changes to
     * it affect later format calls.
     */
    public TemplateReportFormatter(DataSource templateFile, Collection<MetricsFormatter> metricsFormatters) {
        Assert.notNull(templateFile);
        this.templateFile = templateFile;

        Assert.notNull(metricsFormatters);
        this.metricsFormatters = metricsFormatters;
    }

    public String getMimeType() {
        return strings[0];
    }

    /**
     * The name is substituted before the body is inserted, so any name tag that appears inside
     * metrics output stays as written.
     */
    public String format(Report report, FormatterEnvironment environment) throws FormatterException {

        try {
            String template = loadTemplate();
            String name = report.getName();
            // the report name is inserted literally, not as a regex replacement
            String text = template.replaceAll(REPORT_NAME_TAG, name != null ? Matcher.quoteReplacement(name) : null);
            String metrics = formatMetricses(report.getMetricses(), environment);

            return text.replace(BODY_TAG, metrics);

        } catch (Exception e) {
            throw new FormatterException(e);
        }
    }

    /**
     * The template is read again on each format call, so changes to the source show up without a
     * new formatter; the bytes are decoded with the charset named by strings[3].
     */
    private String loadTemplate() throws IOException {
        byte[] data = IOTools.readFile(templateFile.getInputStream());
        return new String(data, strings[3]);
    }

    /**
     * Output follows the order of the array, and an empty array gives an empty body.
     */
    private String formatMetricses(Metrics[] metricses, FormatterEnvironment environment) throws Exception {

        StringBuilder buffer = new StringBuilder();

        for (Metrics metrics : metricses) {
            Supports<MetricsFormatter> supports = new Supports<MetricsFormatter>(metrics);
            MetricsFormatter formatter = Algorithms.find(metricsFormatters, supports);
            if (formatter != null) {
                String text = formatter.format(metrics, environment);
                buffer.append(text);

                if (firstMetricOnly)
                    logUnsupportedMetrics(metrics);

            } else {
                logUnsupportedMetrics(metrics);
            }

            // While firstMetricOnly is set, the loop stops after the first element, whether or not
            // a formatter handled it.
            if (firstMetricOnly)
                break;
        }

        return buffer.toString();
    }

    /**
     * Static and mutable, so these flags are shared by every instance in the JVM.
     */
    public static boolean firstMetricOnly;
    public static boolean singlePass;

    /**
     * The warning names only the class of the Metrics, not its contents.
     */
    private void logUnsupportedMetrics(Metrics metrics) {
        Logger.getLogger(strings[1]).log(Level.WARNING, strings[2] + metrics.getClass());
    }
    
    
    /**
     * Filled by the static block below and read by index: 0 MIME type, 1 logger name, 2 warning
     * prefix, 3 template charset.
     */
    private static final String[] strings;
    static
    {
        strings = new String[4];
        strings[0] = decodeXorString(toXorChars(""));
        strings[1] = decodeXorString(toXorChars(""));
        strings[2] = decodeXorString(toXorChars(""));
        strings[3] = decodeXorString(toXorChars(""));
    }

    /**
     * A one-character input has its character XORed with 117 here, before decodeXorString runs;
     * longer inputs pass through unchanged. The array comes fresh from toCharArray, so changing it
     * in place is local.
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 117;
        return chars;
    }

    /**
     * XORs each character in place with a key that cycles every five positions (92, 51, 2, 70,
     * 117); for example, index 6 uses 51. The result is interned, so equal constants share one
     * instance.
     */
    private static String decodeXorString(char[] chars)
    {
        char[] xored = chars;
        for (int i = 0, xoredLen = xored.length; i < xoredLen; i++)
        {
            xored[i] ^= (i % 5) == 0 ? 92 : ((i % 5) == 1 ? 51 : ((i % 5) == 2 ? 2 : ((i % 5) == 3 ? 70 : 117)));
        }
        return new String(xored).intern();
    }
    
}
