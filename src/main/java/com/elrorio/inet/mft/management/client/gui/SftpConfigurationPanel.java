/*
 * Shows and edits an SftpConfiguration: connection timeout, software version, banners, algorithm
 * choices and optional socket buffer sizes. The constructor finds the configuration, builds the
 * labels and layout, then copies the configuration's values into the fields. populateFields
 * converts stored values into display units, and buildConfiguration converts the fields back into
 * a new object. applyChanges replaces the held configuration with that new object. validateInput
 * checks only that the software version is not empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class SftpConfigurationPanel extends ContextPanel {

    private static final int DEFAULT_COLUMNS = 20;
    private static final int DEFAULT_ROWS    = 3;
    /**
     * Converts between the kibibytes shown in the buffer spinners and the bytes stored in the
     * configuration.
     */
    private final int           KIBIBYTE                    = 1024;
    /**
     * The configuration the fields were loaded from; applyChanges replaces it with a freshly built
     * one instead of changing it in place.
     */
    private SftpConfiguration configuration;
    private final JLabel        softwareVersionLabel        = new JLabel();
    private final JTextField    softwareVersionField        = new JTextField(DEFAULT_COLUMNS);
    private final JLabel        startupBannerLabel          = new JLabel();
    private final JTextArea     startupBannerArea           = new JTextArea(DEFAULT_ROWS, DEFAULT_COLUMNS);
    private final JLabel        authBannerLabel             = new JLabel();
    private final JTextArea     authBannerArea              = new JTextArea(DEFAULT_ROWS, DEFAULT_COLUMNS);
    private final JLabel        connectionTimeoutLabel      = new JLabel();
    /**
     * The timeout is entered in minutes, from 0 to 999 in steps of 1, with 5 as the start value.
     */
    private final IntegerSpinner connectionTimeoutSpinner    = new IntegerSpinner(0L, 999L, 1L, 5L);
    private final JLabel        connectionTimeoutUnitLabel  = new JLabel();
    private final AlgorithmsPanel algorithmsPanel;
    private final JCheckBox     receiveBufferCheckBox       = new JCheckBox();
    /**
     * Buffer sizes are entered in KiB from 64 to 1024 in steps of 64, so 64 KiB is stored as 65536
     * bytes.
     */
    private final IntegerSpinner receiveBufferSpinner        = new IntegerSpinner(64L, 1024L, 64L);
    private final JLabel        receiveBufferUnitLabel      = new JLabel();
    private final JCheckBox     sendBufferCheckBox          = new JCheckBox();
    private final IntegerSpinner sendBufferSpinner           = new IntegerSpinner(64L, 1024L, 64L);
    private final JLabel        sendBufferUnitLabel         = new JLabel();
    /**
     * Resource keys and layout constraint strings, decoded when the class loads and used by
     * position throughout the class.
     */
    private static final String[] resourceKeys = {
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars(""))
    };

    public SftpConfigurationPanel(EventContext context,Configuration[] configurations) throws Throwable {
        super(context);
        // The configuration must be found before populateFields runs, because populating reads
        // every value from it.
        configuration = findConfiguration(configurations);
        // Created before layoutPanel, which adds this panel to the fields grid.
        algorithmsPanel = new AlgorithmsPanel(this.context);
        // Each buffer checkbox is paired with its spinner; the checkbox decides whether a size is
        // stored at all.
        new EnablingController(receiveBufferCheckBox,receiveBufferSpinner);
        new EnablingController(sendBufferCheckBox,sendBufferSpinner);
        setLabelTexts();
        layoutPanel();
        populateFields();
    }

    /**
     * Builds a new configuration from the current field values each time and does not touch the
     * held one.
     */
    public SftpConfiguration buildConfiguration() {
        SftpConfiguration configuration = new SftpConfiguration();
        // the spinner shows minutes, the configuration keeps milliseconds
        configuration.setConnectionTimeout(connectionTimeoutSpinner.getLongValue()*60000L);
        configuration.setSoftwareVersion(softwareVersionField.getText());
        configuration.setStartupBanner(startupBannerArea.getText());
        configuration.setAuthBanner(authBannerArea.getText());
        configuration.setSupportedKexes(algorithmsPanel.getSelectedKexes());
        configuration.setSupportedCiphers(algorithmsPanel.getSelectedCiphers());
        configuration.setSupportedMacs(algorithmsPanel.getSelectedMacs());
        configuration.setSupportedCompressions(algorithmsPanel.getSelectedCompressions());
        // A ticked checkbox stores the spinner value times 1024, so 128 becomes 131072; an
        // unticked one stores null, meaning no size is set.
        configuration.setReceiveBufferSize(receiveBufferCheckBox.isSelected() ? new Integer(receiveBufferSpinner.getIntValue()*KIBIBYTE)
                                                                          : null);
        configuration.setSendBufferSize(sendBufferCheckBox.isSelected() ? new Integer(sendBufferSpinner.getIntValue()*KIBIBYTE)
                                                                     : null);
        return configuration;
    }

    public void applyChanges() {
        configuration = buildConfiguration();
    }

    public void populateFields() {
        // Integer division drops partial minutes, so 90000 ms shows as 1 minute and is saved back
        // as 60000 ms.
        connectionTimeoutSpinner.setLongValue(configuration.getConnectionTimeout()/60000L);
        String softwareVersion = configuration.getSoftwareVersion();
        // A null version is shown as an empty field, so saving without editing stores an empty
        // string instead of null.
        softwareVersionField.setText(softwareVersion != null ? softwareVersion : "");
        String startupBanner = configuration.getStartupBanner();
        startupBannerArea.setText(startupBanner != null ? startupBanner : "");
        String authBanner = configuration.getAuthBanner();
        authBannerArea.setText(authBanner != null ? authBanner : "");
        algorithmsPanel.setSelectedKexes(configuration.getSupportedKexes());
        algorithmsPanel.setSelectedCiphers(configuration.getSupportedCiphers());
        algorithmsPanel.setSelectedMacs(configuration.getSupportedMacs());
        algorithmsPanel.setSelectedCompressions(configuration.getSupportedCompressions());
        // A null buffer size leaves the checkbox unticked and puts the spinner at its 64 KiB
        // minimum.
        receiveBufferCheckBox.setSelected(configuration.getReceiveBufferSize() != null);
        // Stored bytes are divided by 1024, so 65536 shows as 64.
        receiveBufferSpinner.setIntValue(configuration.getReceiveBufferSize() != null ? configuration.getReceiveBufferSize().intValue()/KIBIBYTE
                                                                                    : 64);
        sendBufferCheckBox.setSelected(configuration.getSendBufferSize() != null);
        sendBufferSpinner.setIntValue(configuration.getSendBufferSize() != null ? configuration.getSendBufferSize().intValue()/KIBIBYTE
                                                                                : 64);
    }

    public boolean validateInput() {
        try {
            // Only the software version is checked, and a failure gives a VerificationException
            // that names the field at fault.
            ComponentVerifier.notEmpty(softwareVersionField,resourceKeys[15]);
        } catch(VerificationException exception) {
            // Shows the failure message, then moves focus to the field at fault so the user can
            // correct it.
            new Notification(context,resourceKeys[16],exception.getMessage(),0).show();
            exception.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String toString() {
        return new StringResource(context,resourceKeys[17]).toString();
    }

    private SftpConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        // The passed array is searched first, and defaults are loaded from the connection only if
        // it has no SftpConfiguration.
        SftpConfiguration configuration = (SftpConfiguration)Algorithms.find(configurations,new Instance(SftpConfiguration.class));
        if(configuration == null)
            configuration = (SftpConfiguration)new ConfigurationLoader(context).load().findConfiguration(SftpConfiguration.class);
        // Neither source has an SftpConfiguration, so construction fails with an exception whose
        // message is a resource key.
        if(configuration == null)
            throw new Exception(resourceKeys[18]);
        return configuration;
    }

    private void setLabelTexts() {
        softwareVersionLabel.setText(new StringResource(context,resourceKeys[10]).toString());
        startupBannerLabel.setText(new StringResource(context,resourceKeys[14]).toString());
        authBannerLabel.setText(new StringResource(context,resourceKeys[9]).toString());
        connectionTimeoutLabel.setText(new StringResource(context,resourceKeys[7]).toString());
        connectionTimeoutUnitLabel.setText(new StringResource(context,resourceKeys[12]).toString());
        receiveBufferCheckBox.setText(new StringResource(context,resourceKeys[6]).toString());
        receiveBufferUnitLabel.setText(new StringResource(context,resourceKeys[13]).toString());
        sendBufferCheckBox.setText(new StringResource(context,resourceKeys[11]).toString());
        sendBufferUnitLabel.setText(new StringResource(context,resourceKeys[8]).toString());
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        // The fields sit in a scroll pane added to the BorderLayout with a decoded constraint
        // string.
        add(new JScrollPane(createFieldsPanel()),resourceKeys[5]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createFieldsPanel() {
        // Both the column and row constraints for the MigLayout come from the decoded keys.
        JPanel panel = new JPanel(new MigLayout("",resourceKeys[2],resourceKeys[4]));
        panel.add(connectionTimeoutLabel);
        // Each spinner is paired with its unit label in one sub-panel, so the two stay in a single
        // grid cell.
        panel.add(UITools.createPanel(new JComponent[] { connectionTimeoutSpinner, connectionTimeoutUnitLabel }),resourceKeys[0]);
        panel.add(sendBufferCheckBox);
        panel.add(UITools.createPanel(new JComponent[] { sendBufferSpinner,sendBufferUnitLabel }),resourceKeys[0]);
        panel.add(receiveBufferCheckBox);
        panel.add(UITools.createPanel(new JComponent[] { receiveBufferSpinner,receiveBufferUnitLabel }),resourceKeys[0]);
        panel.add(softwareVersionLabel);
        panel.add(softwareVersionField,resourceKeys[3]);
        panel.add(startupBannerLabel);
        panel.add(new JScrollPane(startupBannerArea),resourceKeys[3]);
        panel.add(authBannerLabel);
        panel.add(new JScrollPane(authBannerArea),resourceKeys[3]);
        // The algorithm selection panel gets its own constraint and is added after all the
        // labelled fields.
        panel.add(algorithmsPanel,resourceKeys[1]);
        return panel;
    }

    /**
     * A one-character input is XORed with a fixed value before the positional decoding.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length==1)
            chars[0] ^= 4;
        return chars;
    }

    // decodes the encoded string constants with a repeating five-value XOR key
    private static String xorToString(char[] chars) {
        int length = chars.length;
        for(int i = 0; length>i; i++) {
            int key;
            switch(i%5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
