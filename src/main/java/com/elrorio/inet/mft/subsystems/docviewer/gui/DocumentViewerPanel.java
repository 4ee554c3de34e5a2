/*
 * Swing form that shows and edits four connection settings (host, port, customer ID and license
 * key) for the presenter passed in as its listener. The constructor builds every component, lays
 * them out and sets their texts through init, and only then calls listener.onStart(this), so the
 * presenter can fill the fields at once through the setters. The getters read the current field
 * contents back on demand. Layout constraints and resource keys come from a static string table
 * built when the class loads.
 */
package com.elrorio.inet.mft.subsystems.docviewer.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.PortSpinner;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * GUI implementation of {@link DocumentViewerView}
 */
public class DocumentViewerPanel
        extends JPanel
        implements DocumentViewerView
{

    /**
     * Presenter that receives this view in onStart; it is kept for the panel's whole life and
     * returned by getListener.
     */
    private final DocumentViewerView$Listener listener;
    /**
     * Resource bundle whose base name is this class's name plus a suffix from the string table; it
     * supplies the label texts and the accessible name.
     */
    private final Resources resources;

    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel customerIdLabel;
    private final JTextField customerIdField;
    private final JLabel licenseKeyLabel;
    private final JTextField licenseKeyField;

    public DocumentViewerPanel(DocumentViewerView$Listener listener)
    {
        boolean flag = DocumentViewerPresenter.stateFlag;
        // A null listener is rejected here, before any component is created.
        Assert.notNull(listener);
        this.listener = listener;

        resources = new Resources(getClass().getName() + encodedStrings[0]);

        hostLabel = new JLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        // Spinner bounded to 1..65535 and starting at 18580, the same port the presenter uses when
        // it has no configuration.
        portSpinner = new PortSpinner(1L, 65535L, 18580);
        customerIdLabel = new JLabel();
        customerIdField = new JTextField();
        licenseKeyLabel = new JLabel();
        licenseKeyField = new JTextField();

        // init has to run before onStart, because onStart writes straight into these fields
        // through the setters.
        init();
        this.listener.onStart(this);
        if (flag)
        {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public String getHost()
    {
        return hostField.getText();
    }

    public void setHost(String host)
    {
        hostField.setText(host);
    }

    public int getPort()
    {
        // Returns the spinner's current value as an int, kept within the 1..65535 bounds the
        // spinner was built with.
        return portSpinner.getIntValue();
    }

    public void setPort(int port)
    {
        portSpinner.setIntValue(port);
    }

    public String getCustomerId()
    {
        return customerIdField.getText();
    }

    public void setCustomerID(String customerID)
    {
        customerIdField.setText(customerID);
    }

    public String getLicenseKey()
    {
        return licenseKeyField.getText();
    }

    public void setLicenseKey(String licenseKey)
    {
        licenseKeyField.setText(licenseKey);
    }

    public DocumentViewerView$Listener getListener()
    {
        return listener;
    }

    public String toString()
    {
        // The accessible name is the localized text set in initI18n.
        String name = getAccessibleContext().getAccessibleName();
        // A null or empty name falls back to JPanel's default description.
        if (name != null && name.length() > 0)
        {
            return name;
        }
        return super.toString();
    }

    private void init()
    {
        // Ties each label to its input so that mnemonics and assistive tools move focus to the
        // right component.
        hostLabel.setLabelFor(hostField);
        portLabel.setLabelFor(portSpinner);
        customerIdLabel.setLabelFor(customerIdField);
        licenseKeyLabel.setLabelFor(licenseKeyField);

        // Layout and column constraints come from the string table. Components are then added in
        // label/field pairs, and each field carries its own constraint string.
        setLayout(new MigLayout(encodedStrings[8], encodedStrings[10]));
        add(hostLabel);
        add(hostField, encodedStrings[7]);
        add(portLabel);
        add(portSpinner, encodedStrings[11]);
        add(customerIdLabel);
        add(customerIdField, encodedStrings[6]);
        add(licenseKeyLabel);
        add(licenseKeyField, encodedStrings[9]);

        // Texts are set last, after every component is in place.
        initI18n();
    }

    private void initI18n()
    {
        // The name set here is what toString returns.
        getAccessibleContext().setAccessibleName(resources.getString(encodedStrings[2]));
        hostLabel.setText(resources.getString(encodedStrings[5]));
        portLabel.setText(resources.getString(encodedStrings[4]));
        customerIdLabel.setText(resources.getString(encodedStrings[3]));
        licenseKeyLabel.setText(resources.getString(encodedStrings[1]));
    }

    /**
     * Filled once at class loading. Index 0 is the bundle suffix, 8 and 10 are the layout
     * constraints, and 6, 7, 9 and 11 are the field constraints. Indices 1 to 5 are resource keys.
     */
    private static final String[] encodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    // XOR-decodes an obfuscated string constant
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed, by XOR with 'Y'; any other length is returned
        // unchanged.
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 'Y');
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        char[] xorChars = chars;
        int len = chars.length;
        int mask = len;
        // Each char is XORed in place with a key picked by its index modulo 5. For index 7, 7 % 5
        // = 2 selects 69. An empty array yields an empty string.
        for (int i = 0; i < mask; i++)
        {
            xorChars[i] = (char) (xorChars[i] ^
                                  switch (i % 5)
                                  {
                                      case 0:
                                          yield 38;
                                      case 1:
                                          yield 21;
                                      case 2:
                                          yield 69;
                                      case 3:
                                          yield 31;
                                      default:
                                          yield 89;
                                  });
        }
        // Interning makes equal results share one String instance.
        return new String(xorChars).intern();
    }
}
