/*
 * Renders Syslog$Facility values in a Swing list as text built from a format pattern, the
 * facility's numeric code and a localized name. The static resourceKeys table is filled once when
 * the class loads. Its first entry is the format pattern, and the remaining 24 entries are
 * resource keys, one per facility, looked up through the injected Resources. Rendering lets
 * DefaultListCellRenderer handle colors, borders and selection state, then replaces only the text.
 * Values that are not facilities keep the default rendering.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog.gui;

import com.elrorio.inet.mft.subsystems.audit.syslog.Syslog$Facility;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class FacilityCellRenderer extends DefaultListCellRenderer {

    /**
     * The index order does not follow the facility order: getMessage ties each facility to its own
     * index, for example Kern to 16 and User to 13, and indices 1 to 24 are each used exactly
     * once. Reordering this array mislabels facilities without any error.
     */
    private static final String[] resourceKeys = {decodeChars(prepareChars("")), decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), decodeChars(prepareChars("")),
            decodeChars(prepareChars(""))};

    private final Resources resources;

    /**
     * Resources must be non-null; it supplies the facility names every time a cell is painted.
     */
    FacilityCellRenderer(Resources resources) {
        Assert.notNull(resources);
        this.resources = resources;
    }

    @Override
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        // DefaultListCellRenderer is a JLabel and returns itself, already set up for selection and
        // focus, so the cast holds.
        JLabel component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Syslog$Facility) {
            Syslog$Facility facility = (Syslog$Facility) value;
            // The format gets two arguments in this order: the numeric code from facility.code(),
            // then the looked-up name. Index 0 is the only entry used as a pattern instead of a
            // key.
            component.setText(String.format(resourceKeys[0], facility.code(), getMessage(facility)));
        }

        return component;
    }

    private String getMessage(Syslog$Facility facility) {
        // Never reached with null, because the caller's instanceof check filters null out; each of
        // the 24 cases returns a different key's string.
        switch (facility) {
            case Kern:
                return resources.getString(resourceKeys[16]);
            case User:
                return resources.getString(resourceKeys[13]);
            case Mail:
                return resources.getString(resourceKeys[14]);
            case Daemon:
                return resources.getString(resourceKeys[7]);
            case Auth:
                return resources.getString(resourceKeys[8]);
            case Syslog:
                return resources.getString(resourceKeys[2]);
            case LinePrinter:
                return resources.getString(resourceKeys[4]);
            case News:
                return resources.getString(resourceKeys[9]);
            case UUCP:
                return resources.getString(resourceKeys[18]);
            case Cron:
                return resources.getString(resourceKeys[10]);
            case AuthPrivate:
                return resources.getString(resourceKeys[19]);
            case FTP:
                return resources.getString(resourceKeys[22]);
            case NTP:
                return resources.getString(resourceKeys[23]);
            case LogAudit:
                return resources.getString(resourceKeys[15]);
            case LogAlert:
                return resources.getString(resourceKeys[1]);
            case Clock:
                return resources.getString(resourceKeys[6]);
            case Local0:
                return resources.getString(resourceKeys[21]);
            case Local1:
                return resources.getString(resourceKeys[17]);
            case Local2:
                return resources.getString(resourceKeys[24]);
            case Local3:
                return resources.getString(resourceKeys[5]);
            case Local4:
                return resources.getString(resourceKeys[11]);
            case Local5:
                return resources.getString(resourceKeys[3]);
            case Local6:
                return resources.getString(resourceKeys[20]);
            case Local7:
                return resources.getString(resourceKeys[12]);
        }
        // Reached only by a Syslog$Facility constant that has no case above, which makes the
        // missing mapping fail loudly instead of rendering an empty name.
        throw new IllegalArgumentException();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(String s) {
        char[] cs = s.toCharArray();
        // As in the factory, only a one-character array gets this extra XOR, here with a different
        // constant; empty or longer input is left as is.
        if (cs.length == 1) {
            cs[0] ^= 0x49;
        }
        return cs;
    }

    // Second step of decoding: XOR with a repeating five-value key.
    private static String decodeChars(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 73;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning means every renderer instance shares one pooled copy of each key string.
        return new String(cs).intern();
    }

}
