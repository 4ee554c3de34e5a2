/*
 * Turns a last-logon metric into a two-column table of user names and their formatted logon times,
 * sorted by name. supports accepts only the exact LastUserLogon class. Only the base class's
 * createTable hook is overridden here, and it returns a Table that TableFormatter can render.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.LastUserLogon;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LastUserLogonFormatter extends HtmlMetricsFormatter {

    /**
     * Labels and a date pattern, built once at class load by passing each literal through toChars
     * and then decode. Index 1 is the title, 0 and 2 are the column names, and 3 is the pattern
     * given to SimpleDateFormat.
     */
    private static final String[] strings = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };


    public LastUserLogonFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }


    public boolean supports(Metrics metrics) {
        // The class must match exactly, so an instance of a subclass of LastUserLogon is not
        // accepted.
        return LastUserLogon.class.equals(metrics.getClass());
    }


    @Override
    protected Table createTable(Metrics metrics) {
        LastUserLogon lastUserLogon = (LastUserLogon)metrics;

        String title = strings[1];
        String[] columnNames = {strings[0], strings[2]};
        Map logons = lastUserLogon.getLogons();
        List names = new LinkedList(logons.keySet());
        // Sorting a copy of the key set gives rows in the names' natural order whatever the map's
        // own iteration order. The keys must be mutually comparable; the loop below casts them to
        // String.
        Collections.sort(names);
        // There is one row per map entry, so an empty map yields a table with no rows.
        Object[][] data = new Object[logons.size()][2];

        // A new SimpleDateFormat is created on every call, so no formatter instance is shared
        // between calls.
        DateFormat dateFormat = new SimpleDateFormat(strings[3]);
        int i = 0;
        // i advances together with the iterator, so row i holds the i-th name in sorted order.
        for(Iterator it = names.iterator(); it.hasNext(); i++) {
            String name = (String)it.next();
            data[i][0] = name;
            // The map value for each name must be a Date, because it is cast before formatting.
            data[i][1] = dateFormat.format((Date)logons.get(name));
        }
        return new Table(title, columnNames, data);
    }
    
    
    // Decodes an obfuscated string constant.
    private static char[] toChars(String s) {
        char chars[] = s.toCharArray();
        // Literals whose length is not one pass through unchanged. A single character is XORed
        // with a fixed key first, and decode then transforms it again.
        if (chars.length != 1) return chars;
        char first = chars[0];
        chars[0] = (char) (first ^ 101);
        return chars;
    }


    private static String decode(char[] chars) {
        // Each character is XORed in place with a key chosen by its index modulo 5. The result is
        // interned, so equal labels share one String instance.
        for (int i = 0, length = chars.length; i < length; i++) chars[i] = (char) (chars[i] ^ ((i % 5) > 0 ? (i % 5) > 1 ? (i % 5) > 2 ? (i % 5) > 3 ? 101 : 98 : 57 : 47 : 12));
        return new String(chars).intern();
    }
    
}
