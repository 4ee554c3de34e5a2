/*
 * Read-only table model with four label/value rows describing the license, built once in the
 * constructor from the record in ConfigurationCache. Labels and column names are resolved through
 * StringResource; missing note or expiry values show fallback texts.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.licensing.LicenseRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.StringResource;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.table.AbstractTableModel;

public class LicenseInfoTableModel extends AbstractTableModel {

    private static final String ownerLabel = decodeString(decodeChars(""));
    private static final String organizationLabel = decodeString(decodeChars(""));
    private static final String licenseKeyLabel = decodeString(decodeChars(""));
    private static final String expiryLabel = decodeString(decodeChars(""));
    private static final String dateFormatPattern = decodeString(decodeChars(""));
    private static final String noExpiryText = decodeString(decodeChars(""));
    private static final String noKeyText = decodeString(decodeChars(""));

    private static final String[] columnNames = new String[]{
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
    };

    private final EventContext context;
    /**
     * A fixed 4x2 grid filled once; later license changes are not picked up by this model.
     */
    private final Object[][] rows;

    public LicenseInfoTableModel(EventContext context) {
        Assert.notNull(context);

        this.context = context;
        rows = loadRows();
    }

    public int getRowCount() {
        return rows.length;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        // The column title is resolved on every call, so it follows the context's current
        // resources.
        return new StringResource(context, columnNames[column]).toString();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return rows[rowIndex][columnIndex];
    }

    private Object[][] loadRows() {
        // The grid is allocated before any lookup. If a step throws, the cells filled so far are
        // kept, the rest stay null, and the error is reported through ErrorEvent instead of being
        // rethrown.
        Object[][] result = new Object[4][2];

        try {
            LicenseRecord license = ConfigurationCache.getInstance(context).getLicense();

            result[0][0] = new StringResource(context, ownerLabel).toString();
            result[0][1] = license.getCompany();
            result[1][0] = new StringResource(context, organizationLabel).toString();
            result[1][1] = license.getEmail();
            result[2][0] = new StringResource(context, licenseKeyLabel).toString();
            // A null note is shown as the resource text for noKeyText.
            result[2][1] = license.getNote() != null ? license.getNote() : new StringResource(context, noKeyText).toString();
            result[3][0] = new StringResource(context, expiryLabel).toString();
            // The date format uses the locale of the selection returned by firing a
            // ClientSelectionEvent; a null expiry date shows the noExpiryText resource.
            DateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, new ClientSelectionEvent(context).fire().getSelection().getLocale());
            result[3][1] = license.getExpiryDate() != null ? dateFormat.format(license.getExpiryDate()) : new StringResource(context, noExpiryText).toString();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }

        return result;
    }
    static private char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0]^=112;
        }
        return chars;
    }
    static private String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each char is XORed in place with a key chosen by its index modulo 5, and the result
            // is interned.
            chars[i] ^= i % 5 == 0 ? 102 : i % 5 == 1 ? 36 : i % 5 == 2 ? 29 : i % 5 == 3 ? 31 : 112;
        }
        return new String(chars).intern();
    }
    public static boolean verbose;

    
}
