/*
 * Edits the FTP settings of a configuration in a scrollable form of spinners, text fields, a
 * cipher-suite list and checkboxes. The constructor picks the FtpConfiguration to edit, builds
 * every component, lays them out and then copies the configuration's values into them with
 * populateFields. buildConfiguration reads the components back into a new FtpConfiguration,
 * converting minutes to milliseconds and kilobytes to bytes, and updateConfiguration keeps that
 * result so a later populateFields restores it. validateRanges is a separate check that the port
 * range's lower bound does not exceed its upper bound.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.util.PortRange;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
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

/**
 * Holds the configuration being edited in a field that is replaced on each updateConfiguration;
 * every other field is a component created once in the constructor.
 */
class FtpConfigurationPanel extends ContextPanel {

    static {
        // Runs before the second static block, because static initializers execute in textual
        // order, so these keys are ready before any instance is built.
        welcomeHintKey = decodeString(encodeChars(""));
        sectionKey = decodeString(encodeChars(""));
        welcomeMessageKey = decodeString(encodeChars(""));
    }

    private static final String sectionKey;
    private static final String welcomeMessageKey;
    private static final String welcomeHintKey;

    /**
     * Column and row counts for the welcome message text area.
     */
    private static final int textColumns = 20;
    private static final int textRows = 3;
    /**
     * Used only as the maximum of the two buffer spinners, so they stop at 1024 KB; the byte
     * conversions in buildConfiguration and populateFields use a literal 1024 instead.
     */
    private final int kilobyte = 1024;

    /**
     * Starts as the configuration found by findConfiguration and is replaced by
     * updateConfiguration; populateFields always reads from it.
     */
    private FtpConfiguration configuration;

    private final JLabel commandTimeoutHeading;
    private final IntegerSpinner commandTimeoutSpinner;
    private final JLabel commandTimeoutUnitLabel;
    private final JLabel dataTimeoutHeading;
    private final IntegerSpinner dataTimeoutSpinner;
    private final JLabel dataTimeoutUnitLabel;

    private final JLabel redirectionIpLabel;
    private final JTextField redirectionIpField;

    private final JLabel portRangeLabel;
    private final PortSpinner portRangeLowerSpinner;
    private final JLabel portRangeDashLabel;
    private final PortSpinner portRangeUpperSpinner;

    private final JLabel welcomeMessageLabel;
    private final JTextArea welcomeMessageArea;
    private final JLabel cipherSuitesLabel;

    private final ListPanel cipherSuitesPanel;

    private final JCheckBox commandNeedAuthBox;
    private final JCheckBox dataNeedAuthBox;
    private final JCheckBox blockBounceBox;
    private final JCheckBox blockPasvBox;
    private final JCheckBox shutdownSslBox;
    private final JCheckBox shutdownDataSslBox;

    private final JCheckBox receiveBufferEnableBox;
    private final IntegerSpinner receiveBufferSpinner;
    private final JLabel receiveBufferUnitLabel;

    private final JCheckBox sendBufferEnableBox;
    private final IntegerSpinner sendBufferSpinner;
    private final JLabel sendBufferUnitLabel;

    private final JCheckBox forceEncryptionBox;

    private static final String[] messages;

    /**
     * Throws when no FTP configuration is found in the array or through the loader, so a caller
     * can never get a panel without one.
     */
    public FtpConfigurationPanel(EventContext context, Configuration[] configurations) throws Throwable {
        super(context);

        configuration = findConfiguration(configurations);
        // Loaded separately from the edited configuration because it supplies the full list of
        // cipher suites the user can choose from; the edited configuration only decides which of
        // them start selected.
        FtpConfiguration defaultConfiguration = (FtpConfiguration) new ConfigurationLoader(this.context).load().findConfiguration(FtpConfiguration.class);

        commandTimeoutHeading = new JLabel();
        commandTimeoutSpinner = new IntegerSpinner(0L, 999L, 1L, 5L);
        commandTimeoutUnitLabel = new JLabel();

        dataTimeoutHeading = new JLabel();
        dataTimeoutSpinner = new IntegerSpinner(0L, 999L, 1L, 1L);
        dataTimeoutUnitLabel = new JLabel();

        redirectionIpLabel = new JLabel();
        redirectionIpField = new JTextField();

        portRangeLabel = new JLabel();
        portRangeLowerSpinner = new PortSpinner(0L, 65535L, 0);
        portRangeDashLabel = new JLabel();
        portRangeUpperSpinner = new PortSpinner(0L, 65535L, 0);

        welcomeMessageLabel = new JLabel();
        // The initial text is the welcome message and hint resources joined by a space, but
        // populateFields replaces it straight away with the configuration's own message.
        welcomeMessageArea = new JTextArea(
                new StringResource(this.context, welcomeMessageKey).toString() + " " +
                new StringResource(this.context, welcomeHintKey).toString(), textRows, textColumns);
        cipherSuitesLabel = new JLabel();

        // A null default configuration makes this line throw, which aborts the constructor.
        cipherSuitesPanel = new ListPanel(this.context, defaultConfiguration.getCipherSuites());
        // Built only for its effect on the list; no reference to it is kept.
        new AtLeastOneSelectedListener(cipherSuitesPanel.getList(), this.context);
        commandNeedAuthBox = new JCheckBox();
        dataNeedAuthBox = new JCheckBox();
        blockBounceBox = new JCheckBox();
        blockPasvBox = new JCheckBox();
        // Starts checked, but populateFields overwrites this with the configuration's value before
        // the constructor returns.
        shutdownSslBox = new JCheckBox("", true);
        shutdownDataSslBox = new JCheckBox();

        receiveBufferEnableBox = new JCheckBox();
        // Buffer sizes are edited in kilobytes, from 64 up to the kilobyte limit of 1024.
        receiveBufferSpinner = new IntegerSpinner(64L, kilobyte, 64L);
        receiveBufferUnitLabel = new JLabel();
        // Constructed only for its effect on the checkbox and spinner; the reference is dropped.
        new EnablingController(receiveBufferEnableBox, receiveBufferSpinner);

        sendBufferEnableBox = new JCheckBox();
        sendBufferSpinner = new IntegerSpinner(64L, kilobyte, 64L);
        sendBufferUnitLabel = new JLabel();
        new EnablingController(sendBufferEnableBox, sendBufferSpinner);

        forceEncryptionBox = new JCheckBox();

        // Layout must run before populateFields so that the fields being filled are already in the
        // panel and have their labels.
        layoutComponents();
        populateFields();
        if(ServiceDescriptorEvent.enabled)
            AbstractEvent.toggled = !AbstractEvent.toggled;
    }

    /**
     * Builds a fresh object from the components and does not touch the stored configuration; call
     * updateConfiguration to keep the result.
     */
    public FtpConfiguration buildConfiguration() {
        FtpConfiguration configuration = new FtpConfiguration();
        configuration.setWelcomeMessage(welcomeMessageArea.getText());
        configuration.setRedirectionIp(redirectionIpField.getText());
        // Converts the minutes shown in the spinner to milliseconds, for example 5 minutes becomes
        // 5 * 60 * 1000 = 300000.
        configuration.setCommandConnectionTimeout(commandTimeoutSpinner.getLongValue() * 60 * 1000);
        configuration.setDataConnectionTimeout(dataTimeoutSpinner.getLongValue() * 60 * 1000);
        
        // A lower bound of 0 means no port range, so the range is left unset; this matches
        // populateFields, which shows 0 in both spinners when the configuration has no range.
        if(portRangeLowerSpinner.getIntValue() != 0)
            configuration.setPortRange(new PortRange(portRangeLowerSpinner.getIntValue(), portRangeUpperSpinner.getIntValue()));
        
        configuration.setShutdownSsl(shutdownSslBox.isSelected());
        configuration.setShutdownDataSsl(shutdownDataSslBox.isSelected());
        configuration.setCommandNeedClientAuth(commandNeedAuthBox.isSelected());
        configuration.setDataNeedClientAuth(dataNeedAuthBox.isSelected());
        configuration.setBlockBounceAttack(blockBounceBox.isSelected());
        configuration.setBlockPasvAttack(blockPasvBox.isSelected());
        configuration.setCipherSuites(cipherSuitesPanel.getSelectedElements());
        // An unchecked box stores null instead of a size; a checked box converts kilobytes to
        // bytes, for example 64 becomes 65536.
        configuration.setReceiveBufferSize(receiveBufferEnableBox.isSelected() ? new Integer(receiveBufferSpinner.getIntValue() * 1024) : null);
        configuration.setSendBufferSize(sendBufferEnableBox.isSelected() ? new Integer(sendBufferSpinner.getIntValue() * 1024) : null);
        configuration.setForceDataChannelEncryption(forceEncryptionBox.isSelected());
        return configuration;
    }

    /**
     * Makes the current component values the state that populateFields will show next time.
     */
    public void updateConfiguration() {
        configuration = buildConfiguration();
    }

    /**
     * Fills every component from the stored configuration, overwriting whatever the user has
     * typed.
     */
    public void populateFields() {
        // Integer division back to minutes, so any part of a minute is dropped: 90000 ms shows as
        // 1.
        commandTimeoutSpinner.setLongValue(configuration.getCommandConnectionTimeout() / (60 * 1000));
        dataTimeoutSpinner.setLongValue(configuration.getDataConnectionTimeout() / (60 * 1000));
        redirectionIpField.setText(configuration.getRedirectionIp());
        
        PortRange portRange = configuration.getPortRange();
        // A missing range shows as 0 in both spinners, which buildConfiguration reads back as no
        // range.
        portRangeLowerSpinner.setIntValue(portRange != null ? portRange.getLowerBound() : 0);
        portRangeUpperSpinner.setIntValue(portRange != null ? portRange.getUpperBound() : 0);

        welcomeMessageArea.setText(configuration.getWelcomeMessage());
        commandNeedAuthBox.setSelected(configuration.getCommandNeedClientAuth());
        dataNeedAuthBox.setSelected(configuration.getDataNeedClientAuth());
        blockBounceBox.setSelected(configuration.getBlockBounceAttack());
        blockPasvBox.setSelected(configuration.getBlockPasvAttack());
        shutdownSslBox.setSelected(configuration.getShutdownSsl());
        shutdownDataSslBox.setSelected(configuration.getShutdownDataSsl());

        cipherSuitesPanel.setSelectedElements(configuration.getCipherSuites());

        receiveBufferEnableBox.setSelected(configuration.getReceiveBufferSize() != null);
        // When no size is set, the spinner gets its minimum of 64 while the unchecked box disables
        // it; a stored 131072 bytes shows as 128.
        receiveBufferSpinner.setIntValue(configuration.getReceiveBufferSize() != null ? configuration.getReceiveBufferSize().intValue() / 1024 : 64);
        sendBufferEnableBox.setSelected(configuration.getSendBufferSize() != null);
        sendBufferSpinner.setIntValue(configuration.getSendBufferSize() != null ? configuration.getSendBufferSize().intValue() / 1024 : 64);
        forceEncryptionBox.setSelected(configuration.isForceDataChannelEncryption());
    }

    /**
     * Returns true only when the lower port is at most the upper port; on failure it shows a
     * notification and moves focus to the failing spinner. Two zeros pass, so the no-range case is
     * accepted.
     */
    public boolean validateRanges() {
        try {
            ComponentVerifier.isTrue(
                portRangeLowerSpinner.getIntValue() <= portRangeUpperSpinner.getIntValue(),
                portRangeLowerSpinner,
                messages[29]);

            return true;

        } catch (VerificationException e) {
            // The exception carries both the message and the component that failed, which is why
            // focus goes to e.getComponent() rather than a fixed field.
            new Notification(context, messages[28], e.getMessage(), 0).show();
            e.getComponent().requestFocus();

            return false;
        }
    }

    @Override
    public String toString() {
        return messages[0];
    }

    // ----------------------------------------------------------------------------------
    // ------------------------------- helper methods -----------------------------------
    // ----------------------------------------------------------------------------------

    private FtpConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        // Takes the FtpConfiguration found in the given array, falls back to the loaded
        // configuration, and throws when neither has one.
        FtpConfiguration ftpConfiguration = (FtpConfiguration)Algorithms.find(configurations, new Instance(FtpConfiguration.class));
        if(ftpConfiguration == null)
            ftpConfiguration = (FtpConfiguration)new ConfigurationLoader(context).load().findConfiguration(FtpConfiguration.class);
        if(ftpConfiguration == null)
            throw new Exception(messages[27]);

        return ftpConfiguration;
    }

    /**
     * Sets every label and checkbox text from string resources looked up through the context;
     * called by layoutComponents after the components are placed.
     */
    private void setLabels() {
        commandTimeoutHeading.setText(new StringResource(context, messages[17]).toString());
        commandTimeoutUnitLabel.setText(new StringResource(context, messages[16]).toString());
        dataTimeoutHeading.setText(new StringResource(context, messages[9]).toString());
        dataTimeoutUnitLabel.setText(new StringResource(context, messages[3]).toString());

        redirectionIpLabel.setText(new StringResource(context, messages[8]).toString());
        portRangeLabel.setText(new StringResource(context, messages[12]).toString());
        portRangeDashLabel.setText(new StringResource(context, messages[13]).toString() + " ");
        welcomeMessageLabel.setText(new StringResource(context, messages[1]).toString());

        commandNeedAuthBox.setText(new StringResource(context, messages[2]).toString());
        dataNeedAuthBox.setText(new StringResource(context, messages[19]).toString());
        blockBounceBox.setText(new StringResource(context, messages[11]).toString());
        blockPasvBox.setText(new StringResource(context, messages[15]).toString());
        shutdownSslBox.setText(new StringResource(context, messages[7]).toString());
        shutdownDataSslBox.setText(new StringResource(context, messages[14]).toString());
        cipherSuitesLabel.setText(new StringResource(context, messages[20]).toString());

        receiveBufferEnableBox.setText(new StringResource(context, messages[6]).toString());
        receiveBufferUnitLabel.setText(new StringResource(context, messages[5]).toString());
        sendBufferEnableBox.setText(new StringResource(context, messages[4]).toString());
        sendBufferUnitLabel.setText(new StringResource(context, messages[18]).toString());
        forceEncryptionBox.setText(new StringResource(context, messages[10]).toString());
    }

    /**
     * The fields panel is wrapped in a scroll pane, so a window smaller than the form can still
     * reach every field.
     */
    private void layoutComponents() {
        setLayout(new BorderLayout());
        
        add(new JScrollPane(createFieldsPanel()), messages[30]);
        setBorder(UITools.createRecommendedBorder());
        setLabels();
    }

    /**
     * Each row pairs a heading or checkbox with an editor, which is often a small panel grouping a
     * spinner with its unit label; the trailing checkboxes take one layout constraint each.
     */
    private JPanel createFieldsPanel() {
        JPanel panel = new JPanel(new MigLayout("", messages[25], messages[24]));

        panel.add(commandTimeoutHeading);
        panel.add(UITools.createPanel(new JComponent[]{commandTimeoutSpinner, commandTimeoutUnitLabel}), messages[21]);

        panel.add(dataTimeoutHeading);
        panel.add(UITools.createPanel(new JComponent[]{dataTimeoutSpinner, dataTimeoutUnitLabel}), messages[21]);

        panel.add(sendBufferEnableBox);
        panel.add(UITools.createPanel(new JComponent[]{sendBufferSpinner, sendBufferUnitLabel}), messages[21]);

        panel.add(receiveBufferEnableBox);
        panel.add(UITools.createPanel(new JComponent[]{receiveBufferSpinner, receiveBufferUnitLabel}), messages[21]);

        panel.add(redirectionIpLabel);
        panel.add(redirectionIpField, messages[26]);

        panel.add(portRangeLabel);
        panel.add(UITools.createPanel(new JComponent[]{portRangeLowerSpinner, portRangeDashLabel, portRangeUpperSpinner}), messages[21]);

        panel.add(welcomeMessageLabel);
        panel.add(new JScrollPane(welcomeMessageArea), messages[26]);

        panel.add(cipherSuitesLabel, messages[21]);
        cipherSuitesPanel.setBorder(null);
        // The list panel's own border is removed before it is added, so only the surrounding
        // form's border shows.
        panel.add(cipherSuitesPanel, messages[23]);

        panel.add(forceEncryptionBox, messages[22]);
        panel.add(commandNeedAuthBox, messages[22]);
        panel.add(dataNeedAuthBox, messages[22]);
        panel.add(blockBounceBox, messages[22]);
        panel.add(blockPasvBox, messages[22]);
        panel.add(shutdownSslBox, messages[22]);
        panel.add(shutdownDataSslBox, messages[22]);

        return panel;
    }

    /**
     * Copies the string into a new char array and flips the lowest bit of the only char when the
     * array has exactly one; any other length is returned unchanged.
     */
    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 1;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five values chosen by its index modulo 5, then returns
     * the interned string, so equal results share one instance.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0, len = chars.length; i < len; i++) {
            int factor;
            switch(i % 5) {
                case 0:
                    factor = 106;
                    break;
                case 1:
                    factor = 40;
                    break;
                case 2:
                    factor = 7;
                    break;
                case 3:
                    factor = 89;
                    break;
                default:
                    factor = 1;
            }
            chars[i] ^= factor;
        }

        return new String(chars).intern();
    }

    static {
        // The 31 entries are indexed directly throughout the class, so the array length must cover
        // the highest index used, which is 30.
        String[] tempMessages = new String[31];
        tempMessages[0] = decodeString(encodeChars(""));

        tempMessages[1] = decodeString(encodeChars(""));
        tempMessages[2] = decodeString(encodeChars(""));
        tempMessages[3] = decodeString(encodeChars(""));
        tempMessages[4] = decodeString(encodeChars(""));
        tempMessages[5] = decodeString(encodeChars(""));
        tempMessages[6] = decodeString(encodeChars(""));
        tempMessages[7] = decodeString(encodeChars(""));
        tempMessages[8] = decodeString(encodeChars(""));
        tempMessages[9] = decodeString(encodeChars(""));
        tempMessages[10] = decodeString(encodeChars(""));
        tempMessages[11] = decodeString(encodeChars(""));
        tempMessages[12] = decodeString(encodeChars(""));
        tempMessages[13] = decodeString(encodeChars(""));
        tempMessages[14] = decodeString(encodeChars(""));
        tempMessages[15] = decodeString(encodeChars(""));
        tempMessages[16] = decodeString(encodeChars(""));
        tempMessages[17] = decodeString(encodeChars(""));
        tempMessages[18] = decodeString(encodeChars(""));
        tempMessages[19] = decodeString(encodeChars(""));
        tempMessages[20] = decodeString(encodeChars(""));
        tempMessages[21] = decodeString(encodeChars(""));
        tempMessages[22] = decodeString(encodeChars(""));
        tempMessages[23] = decodeString(encodeChars(""));
        tempMessages[24] = decodeString(encodeChars(""));
        tempMessages[25] = decodeString(encodeChars(""));
        tempMessages[26] = decodeString(encodeChars(""));
        tempMessages[27] = decodeString(encodeChars(""));
        tempMessages[28] = decodeString(encodeChars(""));
        tempMessages[29] = decodeString(encodeChars(""));
        tempMessages[30] = decodeString(encodeChars(""));
        messages = tempMessages;
    }
}
