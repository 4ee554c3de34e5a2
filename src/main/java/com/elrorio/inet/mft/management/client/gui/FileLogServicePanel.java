/*
 * Swing panel for editing a file log service descriptor: a directory field with a browse button,
 * four mutually exclusive strategy radio buttons, and a size spinner in megabytes.
 * getServiceDescriptor builds a fresh descriptor from the widgets and converts megabytes to bytes;
 * setServiceDescriptor loads one back by dividing. isCorrect checks only that the directory is not
 * empty. The spinner starts disabled, a SelectionEnabler listens on the fourth button, and static
 * accessors expose that button and the spinner to other classes in the package. Keys and labels
 * are filled by the static initializer at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class FileLogServicePanel extends JPanel implements ServiceDescriptorHolder {
    private static final String directoryLabelKey;
    private static final String browseButtonTitleKey;
    private static final String browseMnemonicKey;
    private static final String strategyLabelKey;
    private static final String firstStrategyKey;
    private static final String secondStrategyKey;
    private static final String thirdStrategyKey;
    private static final String fourthStrategyKey;
    private static final String sizeLabelKey;
    private static final String errorTitle;
    private static final String emptyDirectoryMessageKey;
    private static final int columnCount = 5;
    /**
     * Equal to 1024 * 1024. The descriptor methods use the same literal, so 10 in the spinner
     * becomes 10485760 bytes.
     */
    private static final int bytesPerMegabyte = 1048576;
    private static final String chooserTitleKey;
    private static final int defaultSize = 10;
    private static final int minimumSize = 1;
    /**
     * The spinner allows 1 to 4000 megabytes.
     */
    private static final int maximumSize = 4000;
    private static final int sizeStep = 1;
    private static final String defaultDirectory;
    private final EventContext context;
    private final JLabel directoryLabel;
    private final JTextField directoryField;
    private final JButton browseButton;
    private final JLabel strategyLabel;
    private final JRadioButton firstStrategyButton;
    private final JRadioButton secondStrategyButton;
    private final JRadioButton thirdStrategyButton;
    private final JRadioButton fourthStrategyButton;
    private final IntegerSpinner sizeSpinner;
    private final JLabel sizeUnitLabel;
    /**
     * Index 0 prefixes the unit label and 1 is the panel's display text. Indexes 2 to 5 are the
     * strategy names stored in descriptors, and 6 and 7 are BorderLayout constraints.
     */
    private static final String[] labels;

    public FileLogServicePanel(EventContext context) {
        super();
        // Holds ServiceStartAction3.enabled as it was on entry. When AbstractEvent.toggled is set
        // at the end, the static is written as the negation of this value.
        boolean flag = ServiceStartAction3.enabled;
        Assert.notNull(context);
        this.context = context;
        this.directoryLabel = new MarkedLabel();
        this.directoryField = new JTextField(defaultDirectory);
        // The mnemonic is the first character of its resource, so that resource must not be empty,
        // since charAt(0) would throw. The chooser is built before the button, which is given the
        // directory field to work with.
        this.browseButton = new JButton(new BrowseFileAction((new StringResource(this.context, browseButtonTitleKey)).toString(), (new StringResource(this.context, browseMnemonicKey)).toString().charAt(0), this.createFileChooser(), this.directoryField));
        this.strategyLabel = new JLabel();
        this.firstStrategyButton = new JRadioButton();
        this.secondStrategyButton = new JRadioButton();
        this.thirdStrategyButton = new JRadioButton();
        this.fourthStrategyButton = new JRadioButton();
        // The literal values repeat minimumSize, maximumSize, sizeStep and defaultSize.
        this.sizeSpinner = new IntegerSpinner(1L, 4000L, 1L, 10L);
        this.sizeSpinner.setColumns(5);
        this.sizeUnitLabel = new JLabel();
        // Texts are set before layout, so components are sized with their real labels.
        this.refreshLabels();
        this.buildLayout();
        if (AbstractEvent.toggled) {
            ServiceStartAction3.enabled = !flag;
        }

    }

    public FileLogServicePanel(EventContext context, FileLogServiceDescriptor descriptor) {
        this(context);
        // The descriptor is applied after the default state is built, so its values replace the
        // defaults.
        this.setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof FileLogServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        // Returns a new descriptor on each call. For example, 25 megabytes with the second button
        // selected gives labels[4] and 26214400 bytes.
        return new FileLogServiceDescriptor(this.directoryField.getText(), this.getStrategyName(), this.sizeSpinner.getLongValue() * 1048576L);
    }

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        // Throws ClassCastException for any other descriptor type; accepts tells callers
        // beforehand.
        FileLogServiceDescriptor descriptor = (FileLogServiceDescriptor)serviceDescriptor;
        this.directoryField.setText(descriptor.getDirectory());
        // A strategy name that matches no label leaves the current selection unchanged, and a null
        // name throws at equals.
        this.selectStrategy(descriptor.getStrategyName());
        // Integer division truncates: 1572864 bytes, which is 1.5 megabytes, shows as 1.
        this.sizeSpinner.setLongValue(descriptor.getFileSize() / 1048576L);
    }

    public void destroy() {
    }

    public boolean isCorrect() {
        try {
            // Only the directory field is verified. On failure its message is shown and focus
            // moves to the failing component.
            ComponentVerifier.notEmpty(this.directoryField, (new StringResource(this.context, emptyDirectoryMessageKey)).toString());
            return true;
        } catch (VerificationException e) {
            (new Notification(this.context, errorTitle, e.getMessage())).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // The text shown when the panel is listed as an object.
        return labels[1];
    }

    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle((new StringResource(this.context, chooserTitleKey)).toString());
        // Mode 1 is JFileChooser.DIRECTORIES_ONLY, so only folders can be picked.
        chooser.setFileSelectionMode(1);
        return chooser;
    }

    private void refreshLabels() {
        this.directoryLabel.setText((new StringResource(this.context, directoryLabelKey)).toString());
        this.strategyLabel.setText((new StringResource(this.context, strategyLabelKey)).toString());
        this.firstStrategyButton.setText((new StringResource(this.context, firstStrategyKey)).toString());
        this.secondStrategyButton.setText((new StringResource(this.context, secondStrategyKey)).toString());
        this.thirdStrategyButton.setText((new StringResource(this.context, thirdStrategyKey)).toString());
        this.fourthStrategyButton.setText((new StringResource(this.context, fourthStrategyKey)).toString());
        // labels[0] is prepended to the resource text for the unit label.
        this.sizeUnitLabel.setText(labels[0] + (new StringResource(this.context, sizeLabelKey)).toString());
    }

    private void buildLayout() {
        this.fourthStrategyButton.addChangeListener(new SelectionEnabler(this));
        ButtonGroup group = new ButtonGroup();
        group.add(this.firstStrategyButton);
        group.add(this.secondStrategyButton);
        group.add(this.thirdStrategyButton);
        group.add(this.fourthStrategyButton);
        // A fresh panel starts on the first strategy with the spinner disabled. The ButtonGroup
        // keeps at most one strategy selected.
        this.firstStrategyButton.setSelected(true);
        this.sizeSpinner.setEnabled(false);
        this.setLayout(new BorderLayout());
        this.add(new JScrollPane(this.createFormPanel()), labels[6]);
        this.add(this.createButtonPanel(), labels[7]);
    }

    private JPanel createFormPanel() {
        StandardPanel form = new StandardPanel();
        form.addTextField(this.directoryLabel, this.directoryField, this.browseButton);
        // FlowLayout alignment 0 is LEFT, with no gaps.
        JPanel strategyPanel = new JPanel(new FlowLayout(0, 0, 0));
        strategyPanel.add(this.firstStrategyButton);
        strategyPanel.add(this.secondStrategyButton);
        strategyPanel.add(this.thirdStrategyButton);
        strategyPanel.add(this.fourthStrategyButton);
        strategyPanel.add(this.sizeSpinner);
        strategyPanel.add(this.sizeUnitLabel);
        // The strategy row sits on grid row 1, under the directory row added by addTextField, with
        // 12 pixels above it.
        form.add(this.strategyLabel, (new GBC()).setGridX(0).setGridY(1).setAnchor(18).setInsets(12, 0, 0, 0));
        form.add(strategyPanel, (new GBC()).setGridX(1).setGridY(1).setAnchor(18).setInsets(12, 5, 0, 0).setWeightX(1.0D));
        form.finish();
        form.setBorder(UITools.createRecommendedBorder());
        return form;
    }

    private JPanel createButtonPanel() {
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    /**
     * Checked in order, and the fourth name is also returned when no button is selected. This
     * mirrors selectStrategy: labels[3], labels[4] and labels[2] map to the first three buttons.
     */
    private String getStrategyName() {
        if (this.firstStrategyButton.isSelected()) {
            return labels[3];
        } else if (this.secondStrategyButton.isSelected()) {
            return labels[4];
        } else {
            return this.thirdStrategyButton.isSelected() ? labels[2] : labels[5];
        }
    }

    private void selectStrategy(String strategyName) {
        boolean flag = ServiceStartAction3.enabled;
        // When the flag is false, the method returns after the first matching name. Otherwise it
        // goes on testing the remaining names.
        if (strategyName.equals(labels[3])) {
            this.firstStrategyButton.setSelected(true);
            if (!flag) {
                return;
            }
        }

        if (strategyName.equals(labels[4])) {
            this.secondStrategyButton.setSelected(true);
            if (!flag) {
                return;
            }
        }

        if (strategyName.equals(labels[2])) {
            this.thirdStrategyButton.setSelected(true);
            if (!flag) {
                return;
            }
        }

        if (strategyName.equals(labels[5])) {
            this.fourthStrategyButton.setSelected(true);
        }

    }

    /**
     * Static accessors that give package classes access to the private button and spinner.
     */
    static JRadioButton getFourthStrategyButton(FileLogServicePanel panel) {
        return panel.fourthStrategyButton;
    }

    static IntegerSpinner getSizeSpinner(FileLogServicePanel panel) {
        return panel.sizeSpinner;
    }

    // Decodes the obfuscated string constants
    private static char[] decodeChars(String str) {
        // A single-character string is XORed once before decodeString.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 61);
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            char current = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 61;
            }

            chars[i] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }

    static {
        // Built in a local array and assigned to labels only once all eight entries are set.
        String[] values = new String[8];
        defaultDirectory = decodeString(decodeChars(""));
        browseMnemonicKey = decodeString(decodeChars(""));
        sizeLabelKey = decodeString(decodeChars(""));
        secondStrategyKey = decodeString(decodeChars(""));
        firstStrategyKey = decodeString(decodeChars(""));
        browseButtonTitleKey = decodeString(decodeChars(""));
        emptyDirectoryMessageKey = decodeString(decodeChars(""));
        chooserTitleKey = decodeString(decodeChars(""));
        directoryLabelKey = decodeString(decodeChars(""));
        fourthStrategyKey = decodeString(decodeChars(""));
        strategyLabelKey = decodeString(decodeChars(""));
        thirdStrategyKey = decodeString(decodeChars(""));
        errorTitle = decodeString(decodeChars(""));
        values[0] = decodeString(decodeChars(""));
        values[1] = decodeString(decodeChars(""));
        values[2] = decodeString(decodeChars(""));
        values[3] = decodeString(decodeChars(""));
        values[4] = decodeString(decodeChars(""));
        values[5] = decodeString(decodeChars(""));
        values[6] = decodeString(decodeChars(""));
        values[7] = decodeString(decodeChars(""));
        labels = values;
    }
}
