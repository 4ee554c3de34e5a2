/*
 * Form for creating or editing a DirectoryMonitor. It covers the name, a directory path with a
 * browse button, a timeout, an optional latency, owner and quota, and four change-kind flags.
 * Times are entered in seconds and quotas in units of 1024 × 1024 bytes. They are converted from
 * the monitor's milliseconds and bytes when it is loaded, and back in buildMonitor. The owner
 * choices are the account logins returned by an AccountListEvent for the given service.
 * buildMonitor asserts isCorrect, so the fields must pass validation before it is called.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class DirectoryMonitorPanel extends ContextPanel2 {

    /**
     * Converts spinner seconds to stored milliseconds: a 600-second timeout becomes 600000.
     */
    private static final long MILLIS_PER_SECOND = 1000L;
    private static final long BYTES_PER_MEGABYTE = 1024L * 1024L;
    /**
     * One quota unit is 1048576 bytes, so 10 units are stored as 10485760 bytes. Loading divides
     * with integer division, so 1.5 units' worth of bytes shows as 1.
     */
    private static final long BYTES_PER_QUOTA_UNIT = 1024L * 1024L;
    private static final long SPINNER_STEP = 100L;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(30);
    private final JLabel pathLabel = new MarkedLabel();
    private final JTextField pathField = new JTextField(30);
    /**
     * Built in a field initializer that reads context and pathField. context is already set by the
     * superclass constructor, and pathField is declared above this line, so it is initialized
     * first. Moving this field above pathField would hand the action a null field.
     */
    private final JButton browseButton = new JButton(createBrowseAction());
    private final JLabel timeoutLabel = new JLabel();
    private final IntegerSpinner timeoutSpinner = new IntegerSpinner(1L, 3600L, 10L);
    private final JCheckBox latencyCheck = new JCheckBox();
    private final IntegerSpinner latencySpinner = new IntegerSpinner(1L, 3600L, 5L, 5L);
    private final JCheckBox quotaCheck = new JCheckBox();
    private final IntegerSpinner quotaSpinner = new IntegerSpinner(1L, BYTES_PER_QUOTA_UNIT, 10L, SPINNER_STEP);
    private final JCheckBox ownerCheck = new JCheckBox();
    private final JComboBox ownerCombo;
    private final JCheckBox addingCheck;
    private final JCheckBox changingCheck;
    private final JCheckBox deletingCheck;
    private final JCheckBox recursiveCheck;

    private static final String[] strings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))};

    /**
     * ownerCombo is filled before layoutPanel runs because layoutPanel disables the owner controls
     * when the list is empty. setDefaultValues runs last, so the editing constructor can overwrite
     * its values.
     */
    public DirectoryMonitorPanel(EventContext context, String serviceName) {
        super(context, new JPanel());
        int counter = DirectoryMonitorsPanel.counter;
        ownerCombo = new JComboBox(loadOwnerNames(serviceName));
        addingCheck = new JCheckBox();
        changingCheck = new JCheckBox();
        deletingCheck = new JCheckBox();
        recursiveCheck = new JCheckBox();
        setLabels();
        layoutPanel();
        setDefaultValues();
        if (counter != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * Starts from the defaults of the basic constructor, then copies in the monitor's values.
     * Options that are null on the monitor keep their checkbox cleared and their spinner default.
     * The name field is disabled, so the name cannot be edited here.
     */
    public DirectoryMonitorPanel(EventContext context, String serviceName, DirectoryMonitor monitor) {
        this(context, serviceName);
        nameField.setText(monitor.getName());
        pathField.setText(monitor.getPathname());
        // Integer division drops fractions: a 90500 ms timeout shows as 90 seconds.
        timeoutSpinner.setLongValue(monitor.getTimeout() / MILLIS_PER_SECOND);
        Long latencyPeriod = monitor.getLatencyPeriod();
        if (latencyPeriod != null) {
            latencyCheck.setSelected(true);
            latencySpinner.setLongValue(latencyPeriod / MILLIS_PER_SECOND);
        }
        DirectoryQuota quota = monitor.getQuota();
        if (quota != null) {
            quotaCheck.setSelected(true);
            quotaSpinner.setLongValue(quota.getValue() / BYTES_PER_QUOTA_UNIT);
        }
        // The owner checkbox is ticked only if the login is among the loaded accounts. An unknown
        // owner leaves it cleared, so buildMonitor would then write a null owner.
        String ownerName = monitor.getOwner();
        if (ownerName != null) {
            ownerCombo.setSelectedItem(ownerName);
            int index = ((DefaultComboBoxModel) ownerCombo.getModel()).getIndexOf(ownerName);
            ownerCheck.setSelected(index != -1);
        }
        addingCheck.setSelected(monitor.getMonitorAdding());
        changingCheck.setSelected(monitor.getMonitorChanging());
        deletingCheck.setSelected(monitor.getMonitorDeleting());
        recursiveCheck.setSelected(monitor.getMonitorRecursively());
        nameField.setEnabled(false);
    }

    /**
     * Re-runs isCorrect, which shows a notification on failure before the assertion fails. Each
     * cleared option becomes null: for example, with latency ticked at 5, the monitor gets 5000L
     * ms, and with quota cleared, it gets a null quota.
     */
    public DirectoryMonitor buildMonitor() {
        Assert.isValidState(isCorrect(), strings[1]);
        return new DirectoryMonitor(
                nameField.getText(), pathField.getText(), timeoutSpinner.getLongValue() * MILLIS_PER_SECOND,
                addingCheck.isSelected(), changingCheck.isSelected(), deletingCheck.isSelected(),
                recursiveCheck.isSelected(), quotaCheck.isSelected()
                        ? new DirectoryQuota(quotaSpinner.getLongValue() * BYTES_PER_QUOTA_UNIT)
                        : null,
                latencyCheck.isSelected()
                        ? new Long(latencySpinner.getLongValue() * MILLIS_PER_SECOND)
                        : null,
                ownerCheck.isSelected() ? ownerCombo.getSelectedItem().toString() : null);
    }

    /**
     * Checks the name first and then the path, and stops at the first empty one. That field gets
     * the notification and the focus, and the method returns false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, strings[21]);
            ComponentVerifier.notEmpty(pathField, strings[22]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[20], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * The action receives pathField together with a chooser limited to directories.
     */
    private Action createBrowseAction() {
        return new BrowseFileAction(new StringResource(context, strings[23]).toString(),
                '\0', createFileChooser(), pathField);
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, strings[0]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void setLabels() {
        nameLabel.setText(new StringResource(context, strings[12]).toString());
        pathLabel.setText(new StringResource(context, strings[8]).toString());
        timeoutLabel.setText(new StringResource(context, strings[13]).toString());
        addingCheck.setText(new StringResource(context, strings[10]).toString());
        changingCheck.setText(new StringResource(context, strings[11]).toString());
        deletingCheck.setText(new StringResource(context, strings[2]).toString());
        recursiveCheck.setText(new StringResource(context, strings[5]).toString());
        quotaCheck.setText(new StringResource(context, strings[4]).toString());
        latencyCheck.setText(new StringResource(context, strings[9]).toString());
        ownerCheck.setText(new StringResource(context, strings[7]).toString());
        // Sets the header's title and description text from two resource keys.
        header.addContentLabel(new StringResource(context, strings[6]).toString(),
                new StringResource(context, strings[3]).toString());
    }

    /**
     * Each EnablingController ties a spinner or the combo to its checkbox. With no accounts, the
     * owner checkbox and combo are both disabled, so an owner can never be selected.
     */
    private void layoutPanel() {
        new EnablingController(latencyCheck, latencySpinner);
        new EnablingController(quotaCheck, quotaSpinner);
        new EnablingController(ownerCheck, ownerCombo);
        if (ownerCombo.getModel().getSize() == 0) {
            ownerCheck.setEnabled(false);
            ownerCombo.setEnabled(false);
        }
        // The column and row constraints, and the per-component constraints below, come from
        // strings entries.
        body.setLayout(new MigLayout("", strings[16], strings[19]));
        body.add(nameLabel);
        body.add(nameField, strings[15]);
        body.add(pathLabel);
        body.add(pathField, strings[14]);
        body.add(browseButton, strings[17]);
        body.add(timeoutLabel);
        body.add(timeoutSpinner, strings[17]);
        body.add(latencyCheck);
        body.add(latencySpinner, strings[17]);
        body.add(ownerCheck);
        body.add(ownerCombo, strings[17]);
        body.add(quotaCheck);
        body.add(quotaSpinner, strings[17]);
        body.add(addingCheck, strings[18]);
        body.add(changingCheck, strings[18]);
        body.add(deletingCheck, strings[18]);
        body.add(recursiveCheck, strings[18]);
    }

    /**
     * The default timeout is 600 seconds, which becomes 600000 ms in buildMonitor. Adding,
     * changing and deleting start ticked, and recursive starts cleared.
     */
    private void setDefaultValues() {
        timeoutSpinner.setIntValue(10 * 60);
        addingCheck.setSelected(true);
        changingCheck.setSelected(true);
        deletingCheck.setSelected(true);
    }

    /**
     * The TreeSet sorts the logins and drops duplicates, so the combo shows each login once, in
     * natural String order.
     */
    private String[] loadOwnerNames(String serviceName) {
        boolean monitor = DirectoryMonitorsPanel.counter != 0;
        SortedSet ownerNames = new TreeSet();
        Account accounts[] = (new AccountListEvent(context, serviceName)).
                dispatch().getAccounts();
        for (int a = 0; a < accounts.length; a++) {
            ownerNames.add(accounts[a].getLogin());
            if (monitor) {
                break;
            }
        }

        return (String[]) ownerNames.toArray(new String[ownerNames.size()]);
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] xorChars(String s) {
        char c[] = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= '~';
        }
        return c;
    }

    /**
     * XORs each char in place with one of five fixed values chosen by index modulo 5, then interns
     * the String.
     */
    private static String decodeString(char c[]) {
        for (int a = 0, m = c.length; a < m; a++) {
            int shift = 0;
            switch (a % 5) {
                case 0: {
                    shift = 60;
                    break;
                }
                case 1: {
                    shift = 121;
                    break;
                }
                case 2: {
                    shift = 35;
                    break;
                }
                case 3: {
                    shift = 59;
                    break;
                }
                default: {
                    shift = 126;
                }
            }
            c[a] ^= shift;
        }
        return (new String(c)).intern();
    }
}
