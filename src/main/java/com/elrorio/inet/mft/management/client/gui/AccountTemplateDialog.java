/*
 * A modal Swing dialog that edits an AccountTemplate across five tabs: name, general settings,
 * virtual files, quotas and domain administration. The constructors create every widget, lay them
 * out through initDialog, and then fill them with loadTemplate: first from the default template,
 * then optionally from a given one. The caller shows the dialog, which blocks because it is modal,
 * then checks isConfirmed and reads the result with buildTemplate, which turns the current widget
 * states into a new template. Quota spinners hold units of 1,048,576 bytes and whole days, which
 * are converted to bytes and milliseconds in both directions. All texts, layout constraints and
 * the date pattern come from the static table SR, which is filled when the class loads. Static
 * call* methods give listener classes in the package access to the private handlers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.JTextComponentElement;
import com.elrorio.inet.mft.subsystems.gui.variable.TextElement;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableDialog;
import com.elrorio.inet.mft.subsystems.gui.variable.VariablePresenter;
import com.elrorio.inet.mft.subsystems.gui.variable.VisualVariablePresenter;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesViewPresenter;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Besides being the dialog, the class is the VariablePresenter listener. A chosen variable comes
 * back through onCompleted and is inserted into the text component that last held focus.
 */
final class AccountTemplateDialog extends JDialog implements VariablePresenter.Listener {

    // ======================================================== Constants.

    private static final Dimension dialogSize = new Dimension(550, 550);


    /**
     * Pattern for the expiration spinner's date editor. It is assigned in the static initializer,
     * alongside the SR table, not where it is declared.
     */
    final private static String datePattern;


    // ======================================================== Instance fields.

    private final EventContext eventContext;

    // general
    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JCheckBox ownerCheckBox;
    /**
     * Holds the owner names given to the constructor. When that array is empty, the combo and its
     * checkbox are both disabled for the dialog's lifetime.
     */
    private final JComboBox ownerComboBox;
    private final JCheckBox expirationCheckBox;
    private final JSpinner expirationSpinner;
    private final JCheckBox groupCheckBox;
    private final JComboBox groupComboBox;
    /**
     * The same array backs groupComboBox and is searched by findGroup when a loaded template names
     * a group.
     */
    private final Group[] groups;
    private final JLabel keysLabel;
    /**
     * Built from the key names. buildTemplate stores the selected entries as binded keys, and
     * loadTemplate reselects the keys a template binds.
     */
    private final SelectableList keysList;

    // authentications
    private final JCheckBox enabledCheckBox;
    private final JCheckBox securedCheckBox;
    private final JCheckBox passwordChangingCheckBox;
    private final JCheckBox emailFileTransferCheckBox;
    private final JCheckBox phoneAuthCheckBox;
    private final JCheckBox ignorePasswordAgingCheckBox;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final JLabel phoneLabel;
    /**
     * Together with phoneNumberField, this field decides whether buildTemplate creates a Phone. An
     * extension on its own never produces one.
     */
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;
    private final JLabel phoneExtensionLabel;
    private final JTextField phoneExtensionField;

    // files
    private final VirtualFilesPanel filesPanel;

    // quotas
    private final JCheckBox uploadsQuotaCheckBox;
    /**
     * The spinner counts units of 1,048,576 bytes. toQuota multiplies by that factor on save, and
     * loadTemplate divides by it on load.
     */
    private final IntegerSpinner uploadsQuotaBytesSpinner;
    private final JLabel uploadsQuotaBytesLabel;
    /**
     * Counts whole days of the quota's reset period, which is stored in milliseconds (86,400,000
     * per day).
     */
    private final IntegerSpinner uploadsQuotaDaysSpinner;
    private final JLabel uploadsQuotaDaysLabel;
    private final JCheckBox downloadsQuotaCheckBox;
    private final IntegerSpinner downloadsQuotaBytesSpinner;
    private final JLabel downloadsQuotaBytesLabel;
    private final IntegerSpinner downloadsQuotaDaysSpinner;
    private final JLabel downloadsQuotaDaysLabel;
    /**
     * The transfers checkbox goes into BoxController in its own array, apart from the uploads and
     * downloads checkboxes, which share one array.
     */
    private final JCheckBox transfersQuotaCheckBox;
    private final IntegerSpinner transfersQuotaBytesSpinner;
    private final JLabel transfersQuotaBytesLabel;
    private final IntegerSpinner transfersQuotaDaysSpinner;
    private final JLabel transfersQuotaDaysLabel;

    // domain admin
    private final JCheckBox adminCheckBox;
    private final JCheckBox manageNonOwnedCheckBox;
    private final JCheckBox maxOwnedCheckBox;
    /**
     * Its value becomes the administration's maximum owned count only while maxOwnedCheckBox is
     * selected. Otherwise null is stored.
     */
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox allowGroupAssignmentCheckBox;
    private final JCheckBox allowResourceMappingCheckBox;
    private final JCheckBox restrictDirCheckBox;
    /**
     * Filled by typing, by the browse button's directory chooser, or by autoFillRestrictDir from a
     * local resource in filesPanel.
     */
    private final JTextField restrictDirField;
    private final JCheckBox shareQuotasCheckBox;
    private final JCheckBox allowSetPhoneAuthCheckBox;
    /**
     * Its action is built with restrictDirField as target and with a chooser limited to
     * directories.
     */
    private final JButton browseButton;

    // buttons
    private final JTabbedPane tabbedPane;
    private final JButton okButton;
    private final JButton cancelButton;
    private final JButton variablesButton;
    /**
     * Shows the variable chooser. Its outcome returns to this dialog through onCompleted or
     * onCancelled.
     */
    private final VariablePresenter variablePresenter;

    /**
     * Starts false and is written only by accept (true) and onCancelClicked (false). The caller
     * reads it once the modal dialog has been hidden.
     */
    private boolean confirmed;


    /**
     * Where a chosen variable is inserted. It is null when the last tracked focus change involved
     * a non-text component, and the variable is then dropped.
     */
    private TextElement lastFocusedElement;


    // ======================================================== Constructors.

    public AccountTemplateDialog(EventContext eventContext, String[] ownerNames, Group[] groups, String[] keyNames, String[] existedPaths) throws Throwable {
        // Every final widget field is assigned before initDialog runs, because the build methods
        // read these fields and add them to panels.
        this.eventContext = eventContext;
        this.groups = groups;

        this.headerLabel = new JLabel();
        this.nameLabel = new JLabel();
        this.nameField = new JTextField();
        this.usernameLabel = new JLabel();
        this.usernameField = new JTextField();
        this.ownerCheckBox = new JCheckBox();
        this.ownerComboBox = new JComboBox(ownerNames);
        new EnablingController(this.ownerCheckBox, this.ownerComboBox);
        // With no owners the option can never be switched on. loadTemplate also leaves it off,
        // because its guard requires a non-empty combo.
        if (ownerNames.length == 0) {
            ownerCheckBox.setSelected(false);
            ownerCheckBox.setEnabled(false);
            ownerComboBox.setEnabled(false);
        }
        this.expirationCheckBox = new JCheckBox();
        // Unbounded date model, with no minimum or maximum, that starts at the current date and
        // steps by day of year.
        this.expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        this.expirationSpinner.setEditor(new JSpinner.DateEditor(this.expirationSpinner, datePattern));
        this.groupCheckBox = new JCheckBox();
        this.groupComboBox = new JComboBox(this.groups);
        // Same handling as the owners. buildTemplate also checks the item count before casting the
        // selection to Group.
        if (this.groups.length == 0) {
            this.groupCheckBox.setSelected(false);
            this.groupCheckBox.setEnabled(false);
            this.groupComboBox.setEnabled(false);
        }
        this.keysLabel = new JLabel();
        this.keysList = new SelectableList<>(keyNames, false);
        new SelectableListListener(this.keysList);
        this.enabledCheckBox = new JCheckBox();
        this.securedCheckBox = new JCheckBox();
        this.passwordChangingCheckBox = new JCheckBox();
        this.emailFileTransferCheckBox = new JCheckBox();
        this.phoneAuthCheckBox = new JCheckBox();
        this.ignorePasswordAgingCheckBox = new JCheckBox();
        this.emailLabel = new JLabel();
        this.emailField = new JTextField();
        this.phoneLabel = new JLabel();
        this.phoneCodeField = new JTextField(4);
        this.phoneNumberField = new JTextField(11);
        this.phoneExtensionLabel = new JLabel();
        this.phoneExtensionField = new JTextField(7);
        // The files view gets the existing paths together with the path variable set from
        // Variables.
        this.filesPanel = new VirtualFilesPanel(new VirtualFilesViewPresenter(existedPaths, Variables.PATH_VARIABLES));
        this.tabbedPane = new JTabbedPane();

        // Read once here. Secure mode decides whether the three quota rows can be used at all.
        ConfigurationCache configuration = ConfigurationCache.getInstance(this.eventContext);
        this.uploadsQuotaCheckBox = new JCheckBox();
        this.uploadsQuotaBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.uploadsQuotaBytesLabel = new JLabel();
        this.uploadsQuotaDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.uploadsQuotaDaysLabel = new JLabel();
        new EnablingController(uploadsQuotaCheckBox, uploadsQuotaBytesSpinner, uploadsQuotaDaysSpinner);
        // Outside secure mode the whole uploads row is disabled. buildTemplate reads isSelected,
        // not isEnabled, so a quota ticked by loadTemplate still reaches the built template.
        if (!configuration.isSecureMode()) {
            uploadsQuotaCheckBox.setEnabled(false);
            uploadsQuotaBytesSpinner.setEnabled(false);
            uploadsQuotaDaysSpinner.setEnabled(false);
        }
        this.downloadsQuotaCheckBox = new JCheckBox();
        this.downloadsQuotaBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.downloadsQuotaBytesLabel = new JLabel();
        this.downloadsQuotaDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.downloadsQuotaDaysLabel = new JLabel();
        new EnablingController(downloadsQuotaCheckBox, downloadsQuotaBytesSpinner, downloadsQuotaDaysSpinner);
        if (!configuration.isSecureMode()) {
            downloadsQuotaCheckBox.setEnabled(false);
            downloadsQuotaBytesSpinner.setEnabled(false);
            downloadsQuotaDaysSpinner.setEnabled(false);
        }
        this.transfersQuotaCheckBox = new JCheckBox();
        this.transfersQuotaBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.transfersQuotaBytesLabel = new JLabel();
        this.transfersQuotaDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.transfersQuotaDaysLabel = new JLabel();
        new EnablingController(transfersQuotaCheckBox, transfersQuotaBytesSpinner, transfersQuotaDaysSpinner);
        if (!configuration.isSecureMode()) {
            transfersQuotaCheckBox.setEnabled(false);
            transfersQuotaBytesSpinner.setEnabled(false);
            transfersQuotaDaysSpinner.setEnabled(false);
        }
        new BoxController(
                new JCheckBox[]{uploadsQuotaCheckBox, downloadsQuotaCheckBox},
                new JCheckBox[]{transfersQuotaCheckBox}
        );

        this.adminCheckBox = new JCheckBox();
        this.manageNonOwnedCheckBox = new JCheckBox();
        this.maxOwnedCheckBox = new JCheckBox();
        this.maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.allowGroupAssignmentCheckBox = new JCheckBox();
        this.allowResourceMappingCheckBox = new JCheckBox();
        this.restrictDirCheckBox = new JCheckBox();
        this.restrictDirField = new JTextField();
        // The label comes from SR[56] and the mnemonic is the first character of SR[57], so that
        // text must be non-empty or charAt throws. createFileChooser needs eventContext, which was
        // already assigned at the top.
        this.browseButton = new JButton(new BrowseFileAction(new StringResource(this.eventContext, SR[56]).toString(), new StringResource(this.eventContext, SR[57]).toString().charAt(0), createFileChooser(), restrictDirField));
        this.shareQuotasCheckBox = new JCheckBox();
        this.allowSetPhoneAuthCheckBox = new JCheckBox();

        this.okButton = new JButton();
        this.cancelButton = new JButton();
        this.variablesButton = new JButton();
        this.variablePresenter = new VisualVariablePresenter(new VariableDialog());

        // Layout and labels are finished first. The default template then fills every widget, so a
        // new template starts from the default settings.
        initDialog();
        loadTemplate(AccountTemplateServiceDescriptor.DEFAULT_TEMPLATE);
        // The default template's name is cleared, so a new template starts unnamed and
        // isValidInput will require a name.
        nameField.setText("");
    }

    public AccountTemplateDialog(EventContext dialogContext, String[] ownerNames, Group[] groups, String[] keyNames, String[] existedPaths, AccountTemplate template) throws Throwable {
        // The full default setup runs first, and then the given template is loaded over it.
        this(dialogContext, ownerNames, groups, keyNames, existedPaths);
        loadTemplate(template);
        // When editing, the name is read-only, so buildTemplate returns the name the template was
        // loaded with.
        nameField.setEditable(false);
    }


    // ======================================================== Public methods.

    public AccountTemplate buildTemplate() {
        // Each call creates a fresh AccountTemplate from the current widget state. A cleared
        // checkbox maps its setting to null, or to "" for the owner, instead of the widget's
        // leftover value.
        boolean emptyIteration = true;
        // The name and the resource list go in through the constructor. The remaining settings are
        // applied with setters.
        AccountTemplate template = new AccountTemplate(nameField.getText(), filesPanel.getFiles());
        template.setUsername(usernameField.getText());
        template.setExpirationDate(expirationCheckBox.isSelected() ? (Date) expirationSpinner.getValue() : null);
        // The owner becomes "" when switched off. Group, phone, quotas and administration use null
        // instead.
        template.setOwner(ownerCheckBox.isSelected() ? (String) ownerComboBox.getSelectedItem() : "");
        // The item-count guard avoids casting the selection of an empty combo. The cast to Group
        // holds because the combo is built only from the groups array.
        if (groupCheckBox.isSelected() && groupComboBox.getItemCount() > 0) {
            template.setGroupName(((Group) groupComboBox.getSelectedItem()).getName());
            if (!emptyIteration) {
                template.setGroupName(null);
            }
        } else {
            template.setGroupName(null);
        }
        // toStringArray casts each selected entry. This holds because keysList was built from the
        // String key names.
        template.setBindedKeys(toStringArray(keysList.getSelected()));
        template.setSecured(securedCheckBox.isSelected());
        template.setEnabled(enabledCheckBox.isSelected());
        template.setPasswordChangingAllowed(passwordChangingCheckBox.isSelected());
        template.setEmailFileTransferAllowed(emailFileTransferCheckBox.isSelected());
        template.setEmailAddress(emailField.getText());
        template.setUsePhoneAuthentication(phoneAuthCheckBox.isSelected());
        template.setIgnorePasswordAgingRules(ignorePasswordAgingCheckBox.isSelected());
        // A Phone is created only when both code and number pass isValidString. The extension is
        // copied unchecked, so code "44" and number "12345" with an empty extension still give a
        // Phone.
        if (StringTools.isValidString(phoneCodeField.getText()) && StringTools.isValidString(phoneNumberField.getText())) {
            template.setPhone(new Phone(phoneCodeField.getText(), phoneNumberField.getText(), phoneExtensionField.getText()));
            if (!emptyIteration) {
                template.setPhone(null);
            }
        } else {
            template.setPhone(null);
        }
        // A quota is built only for a ticked row. For example, spinners at 1000 and 7 give
        // Quota(1,048,576,000 bytes, 604,800,000 ms).
        template.setUploadsQuota(uploadsQuotaCheckBox.isSelected() ? toQuota(uploadsQuotaBytesSpinner.getLongValue(), uploadsQuotaDaysSpinner.getLongValue()) : null);
        template.setDownloadsQuota(downloadsQuotaCheckBox.isSelected() ? toQuota(downloadsQuotaBytesSpinner.getLongValue(), downloadsQuotaDaysSpinner.getLongValue()) : null);
        template.setTransfersQuota(transfersQuotaCheckBox.isSelected() ? toQuota(transfersQuotaBytesSpinner.getLongValue(), transfersQuotaDaysSpinner.getLongValue()) : null);
        // The administration sub-settings are read only when adminCheckBox is selected. Otherwise
        // any ticked sub-boxes are ignored and null is stored.
        if (adminCheckBox.isSelected()) {
            DomainAdministration administration = new DomainAdministration();
            administration.setManageNonOwned(manageNonOwnedCheckBox.isSelected());
            // When the checkbox is off, the null is boxed into the Integer count. When it is on,
            // the spinner's int is autoboxed.
            administration.setMaxOwnedCount(maxOwnedCheckBox.isSelected() ? maxOwnedSpinner.getIntValue() : null);
            administration.setAllowGroupAssignment(allowGroupAssignmentCheckBox.isSelected());
            administration.setAllowResourceMapping(allowResourceMappingCheckBox.isSelected());
            administration.setRestrictDir(restrictDirCheckBox.isSelected() ? restrictDirField.getText() : null);
            administration.setShareQuotas(shareQuotasCheckBox.isSelected());
            administration.setAllowSetPhoneAuth(allowSetPhoneAuthCheckBox.isSelected());
            template.setAdministration(administration);
            if (emptyIteration) {
                return template;
            }
        }
        template.setAdministration(null);
        return template;
    }

    /**
     * Pushes every template setting into the widgets. Owner and group are ticked only when the
     * template names one and the matching combo has items.
     */
    public void loadTemplate(AccountTemplate template) {
        boolean empty = true;
        nameField.setText(template.getName());
        usernameField.setText(template.getUsername());

        if (StringTools.isValidString(template.getOwner()) && ownerComboBox.getItemCount() > 0) {
            ownerCheckBox.setSelected(true);
            // A non-editable JComboBox ignores an item that is not in its list. An unknown owner
            // therefore keeps the previous selection while the checkbox is ticked.
            ownerComboBox.setSelectedItem(template.getOwner());
            if (!empty) {
                ownerCheckBox.setSelected(false);
            }
        } else {
            ownerCheckBox.setSelected(false);
        }

        if (template.getExpirationDate() != null) {
            expirationCheckBox.setSelected(true);
            expirationSpinner.setValue(template.getExpirationDate());
        }

        if (template.getGroupName() != null && groupComboBox.getItemCount() > 0) {
            groupCheckBox.setSelected(true);
            // findGroup returns "" when no group name matches. The combo ignores that value too,
            // so the current group stays selected.
            groupComboBox.setSelectedItem(findGroup(template.getGroupName(), groups));
            if (!empty) {
                groupCheckBox.setSelected(false);
            }
        } else {
            groupCheckBox.setSelected(false);
        }

        String[] bindedKeys = template.getBindedKeys();
        // A null key array is replaced by an empty one, so setSelected always receives an array.
        keysList.setSelected(bindedKeys != null ? bindedKeys : new Object[0]);

        enabledCheckBox.setSelected(template.isEnabled());
        securedCheckBox.setSelected(template.isSecured());
        passwordChangingCheckBox.setSelected(template.getPasswordChangingAllowed());
        emailFileTransferCheckBox.setSelected(template.isEmailFileTransferAllowed());
        phoneAuthCheckBox.setSelected(template.isUsePhoneAuthentication());
        ignorePasswordAgingCheckBox.setSelected(template.isIgnorePasswordAgingRules());
        emailField.setText(template.getEmailAddress());
        // Each phone part falls back to "" when the template has no phone, so stale numbers from
        // an earlier load are cleared.
        phoneCodeField.setText(template.getPhone() != null ? template.getPhone().getCode() : "");
        phoneNumberField.setText(template.getPhone() != null ? template.getPhone().getNumber() : "");
        phoneExtensionField.setText(template.getPhone() != null ? template.getPhone().getExtension() : "");

        // Null resources become an empty array before they reach the files panel.
        filesPanel.setFiles(template.getResources() != null ? template.getResources() : new VirtualFileDescriptor[0]);

        uploadsQuotaCheckBox.setSelected(template.getUploadsQuota() != null);
        // Bytes are shown in 1,048,576-byte units and truncated by integer division. For example,
        // 1,572,864 bytes shows 1, and saving gives back 1,048,576. With no quota, the row shows
        // 1000 units and 1 day with its checkbox off.
        uploadsQuotaBytesSpinner.setLongValue(template.getUploadsQuota() != null ? (template.getUploadsQuota().getBytes() / 1048576L) : 1000L);
        // The reset period is divided by 86,400,000 ms and truncated to whole days. For example,
        // 129,600,000 ms (1.5 days) shows as 1.
        uploadsQuotaDaysSpinner.setLongValue(template.getUploadsQuota() != null ? (template.getUploadsQuota().getResetPeriod() / 86400000L) : 1L);

        downloadsQuotaCheckBox.setSelected(template.getDownloadsQuota() != null);
        downloadsQuotaBytesSpinner.setLongValue(template.getDownloadsQuota() != null ? (template.getDownloadsQuota().getBytes() / 1048576L) : 1000L);
        downloadsQuotaDaysSpinner.setLongValue(template.getDownloadsQuota() != null ? (template.getDownloadsQuota().getResetPeriod() / 86400000L) : 1L);

        transfersQuotaCheckBox.setSelected(template.getTransfersQuota() != null);
        transfersQuotaBytesSpinner.setLongValue(template.getTransfersQuota() != null ? (template.getTransfersQuota().getBytes() / 1048576L) : 1000L);
        transfersQuotaDaysSpinner.setLongValue(template.getTransfersQuota() != null ? (template.getTransfersQuota().getResetPeriod() / 86400000L) : 1L);

        DomainAdministration administration = template.getAdministration();
        if (administration != null) {
            adminCheckBox.setSelected(true);
            manageNonOwnedCheckBox.setSelected(administration.isManageNonOwned());
            if (administration.getMaxOwnedCount() != null) {
                maxOwnedCheckBox.setSelected(true);
                // getMaxOwnedCount returns an object checked against null just above, and it is
                // unboxed here into the spinner's int.
                maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
                if (!empty) {
                    maxOwnedCheckBox.setSelected(false);
                }
            } else {
                maxOwnedCheckBox.setSelected(false);
            }
            allowGroupAssignmentCheckBox.setSelected(administration.isAllowGroupAssignment());
            allowResourceMappingCheckBox.setSelected(administration.isAllowResourceMapping());
            if (administration.getRestrictDir() != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(administration.getRestrictDir());
                if (!empty) {
                    restrictDirCheckBox.setSelected(false);
                }
            } else {
                restrictDirCheckBox.setSelected(false);
            }
            shareQuotasCheckBox.setSelected(administration.isShareQuotas());
            allowSetPhoneAuthCheckBox.setSelected(administration.isAllowSetPhoneAuth());
            if (empty) {
                return;
            }
        }
        // Reached when the template has no administration. Only the admin checkbox is turned off,
        // and the sub-controls keep whatever values they held.
        adminCheckBox.setSelected(false);
    }

    /**
     * The checks run in order: first a non-empty name, then a ticked group or at least one file.
     * The first failure shows a notification with the exception's message, moves focus to the
     * component the exception carries, and returns false.
     */
    public boolean isValidInput() {
        try {
            ComponentVerifier.notEmpty(nameField, SR[10]);
            // A template without a group needs at least one resource. On failure, focus goes to
            // the group checkbox.
            ComponentVerifier.isTrue(groupCheckBox.isSelected() || filesPanel.getFiles().length > 0, groupCheckBox, SR[11]);
        } catch (VerificationException e) {
            new Notification(eventContext, SR[12], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public boolean isConfirmed() {
        return confirmed;
    }


    @Override
    public String toString() {
        // The text is resolved from SR through eventContext on every call. Nothing is cached.
        return new StringResource(eventContext, SR[13]).toString();
    }


    // ======================================================== Private methods.

    private Quota toQuota(long bytes, long resetPeriod) {
        // Converts spinner units to stored units. At the spinner maximums, 1,000,000 units give
        // 1,048,576,000,000 bytes and 1000 days give 86,400,000,000 ms, both well inside a long.
        return new Quota(1048576L * bytes, 86400000L * resetPeriod);
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        // The chooser is titled from SR[60] and returns only directories, for use as the
        // restricted directory.
        fileChooser.setDialogTitle(new StringResource(eventContext, SR[60]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }


    // ======================================================== Actions.

    private void onOkClicked() {
        accept();
    }

    private void onCancelClicked() {
        if (isValidInput()) {
            confirmed = false;
            setVisible(false);
        }
    }

    private void accept() {
        // confirmed is set before hiding. Hiding a modal dialog releases the caller blocked in
        // setVisible(true), which then reads isConfirmed.
        confirmed = true;
        setVisible(false);
    }

    private void onVariablesClicked() {
        // Passes this dialog as owner and offers the template variable set. The choice returns
        // through onCompleted or onCancelled.
        variablePresenter.selectVariable(this, Variables.TEMPLATE_VARIABLES);
    }

    public void onCompleted(VariablePresenter presenter, String variable) {
        // The variable is inserted in the form produced by Variables.decorate at the last tracked
        // text component. With no tracked component, nothing happens.
        if (lastFocusedElement != null) {
            lastFocusedElement.insertText(Variables.decorate(variable));
        }
    }

    /**
     * Cancelling the chooser leaves every field unchanged.
     */
    public void onCancelled(VariablePresenter presenter) {
    }


    private void trackFocus(final FocusEvent e) {
        // getOppositeComponent is the component on the other side of this focus change: the one
        // that lost focus in a gained event, or the one gaining it in a lost event.
        Component lastFocused = e.getOppositeComponent();
        // Text components are wrapped so onCompleted can insert into them. Any other component, or
        // none, resets the target to null.
        lastFocusedElement = lastFocused instanceof JTextComponent ? new JTextComponentElement((JTextComponent) lastFocused) : null;
    }


    // ======================================================== GUI build methods.

    private void initDialog() {
        // The content pane is built first because it creates the tabs and button listeners.
        // DO_NOTHING_ON_CLOSE means the window close box acts only through CloseWindowListener.
        setContentPane(buildContentPane());
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new CloseWindowListener(this));
        // Modal, so the caller's setVisible(true) blocks until accept or cancel hides the dialog.
        setModal(true);
        setSize(dialogSize);
        // A null reference centers the dialog on the screen.
        setLocationRelativeTo(null);
        // Texts and mnemonics are applied after the components have been placed in their panels.
        initLabels();
    }

    private Container buildContentPane() {
        // A BorderLayout with no gaps holds the header, the tabbed pane and the button panel. Each
        // region's constraint comes from SR.
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(buildHeaderPanel(), SR[62]);

        // The addTab order fixes the tab indices: name, template, files, quotas, domain admin. All
        // titles come from SR.
        tabbedPane.addTab(new StringResource(eventContext, SR[63]).toString(), buildNamePanel());
        tabbedPane.addTab(new StringResource(eventContext, SR[67]).toString(), buildTemplatePanel());
        tabbedPane.addTab(new StringResource(eventContext, SR[68]).toString(), filesPanel);
        tabbedPane.addTab(new StringResource(eventContext, SR[65]).toString(), buildQuotasPanel());
        tabbedPane.addTab(new StringResource(eventContext, SR[66]).toString(), buildDomainAdminPanel());
        tabbedPane.setBorder(UITools.createDataBorder());
        contentPane.add(tabbedPane, SR[64]);

        contentPane.add(buildButtonPanel(), SR[61]);
        return contentPane;
    }

    private JPanel buildHeaderPanel() {
        // White header, left-aligned, with 12-pixel horizontal and vertical gaps, holding only the
        // header label.
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JComponent buildNamePanel() {
        // MigLayout takes layout, column and row constraints in that order, here SR[6], SR[7] and
        // SR[5].
        JPanel generalPanel = new JPanel(new MigLayout(SR[6], SR[7], SR[5]));
        generalPanel.add(nameLabel);
        generalPanel.add(nameField, SR[55]);
        generalPanel.setBorder(UITools.createRecommendedBorder());
        return generalPanel;
    }

    private JPanel buildTemplatePanel() {
        // The group and expiration controllers are created here, while the owner and quota
        // controllers are created in the constructor.
        new EnablingController(groupCheckBox, groupComboBox);
        new EnablingController(expirationCheckBox, expirationSpinner);
        JPanel templatePanel = new JPanel(new MigLayout(SR[6], SR[7], SR[5]));
        templatePanel.add(usernameLabel);
        templatePanel.add(usernameField, SR[2]);
        templatePanel.add(ownerCheckBox);
        templatePanel.add(ownerComboBox, SR[1]);
        templatePanel.add(keysLabel, SR[8]);
        templatePanel.add(new JScrollPane(keysList), SR[3]);
        templatePanel.add(emailLabel);
        templatePanel.add(emailField, SR[2]);
        templatePanel.add(phoneLabel);
        templatePanel.add(phoneCodeField, SR[9]);
        templatePanel.add(phoneNumberField);
        templatePanel.add(phoneExtensionLabel);
        templatePanel.add(phoneExtensionField, SR[1]);
        templatePanel.add(groupCheckBox);
        templatePanel.add(groupComboBox, SR[1]);
        templatePanel.add(expirationCheckBox);
        templatePanel.add(expirationSpinner, SR[1]);
        templatePanel.add(enabledCheckBox, SR[0]);
        templatePanel.add(passwordChangingCheckBox);
        templatePanel.add(phoneAuthCheckBox, SR[1]);
        templatePanel.add(securedCheckBox, SR[4]);
        templatePanel.add(emailFileTransferCheckBox, SR[1]);
        templatePanel.add(ignorePasswordAgingCheckBox, SR[1]);
        templatePanel.setBorder(UITools.createRecommendedBorder());
        return templatePanel;
    }

    private JPanel buildQuotasPanel() {
        // Each quota row is the checkbox, the units spinner, its label, the days spinner and its
        // label. The column constraints come from SR[54].
        JPanel quotasPanel = new JPanel(new MigLayout(SR[6], SR[54], SR[5]));
        quotasPanel.add(uploadsQuotaCheckBox);
        quotasPanel.add(uploadsQuotaBytesSpinner, SR[9]);
        quotasPanel.add(uploadsQuotaBytesLabel);
        quotasPanel.add(uploadsQuotaDaysSpinner);
        quotasPanel.add(uploadsQuotaDaysLabel, SR[1]);
        quotasPanel.add(downloadsQuotaCheckBox);
        quotasPanel.add(downloadsQuotaBytesSpinner, SR[9]);
        quotasPanel.add(downloadsQuotaBytesLabel);
        quotasPanel.add(downloadsQuotaDaysSpinner);
        quotasPanel.add(downloadsQuotaDaysLabel, SR[1]);
        quotasPanel.add(transfersQuotaCheckBox);
        quotasPanel.add(transfersQuotaBytesSpinner, SR[9]);
        quotasPanel.add(transfersQuotaBytesLabel);
        quotasPanel.add(transfersQuotaDaysSpinner);
        quotasPanel.add(transfersQuotaDaysLabel, SR[1]);
        quotasPanel.setBorder(UITools.createRecommendedBorder());
        return quotasPanel;
    }

    private JPanel buildDomainAdminPanel() {
        // maxOwnedSpinner, restrictDirField and browseButton have their own checkboxes as
        // controllers. adminCheckBox's controller covers the sub-checkboxes only.
        new EnablingController(maxOwnedCheckBox, maxOwnedSpinner);
        new EnablingController(restrictDirCheckBox, restrictDirField, browseButton);
        new EnablingController(adminCheckBox, manageNonOwnedCheckBox, maxOwnedCheckBox, allowGroupAssignmentCheckBox, allowResourceMappingCheckBox, restrictDirCheckBox, shareQuotasCheckBox, allowSetPhoneAuthCheckBox);
        // The admin toggle listener receives the dialog itself. callAutoFillRestrictDir is one of
        // the static bridges such a listener can use.
        adminCheckBox.addItemListener(new ToggleItemListener(this));
        JPanel domainAdminPanel = new JPanel(new MigLayout(SR[6], SR[52], SR[5]));
        domainAdminPanel.add(adminCheckBox, SR[51]);
        domainAdminPanel.add(manageNonOwnedCheckBox, SR[51]);
        domainAdminPanel.add(maxOwnedCheckBox, SR[53]);
        domainAdminPanel.add(maxOwnedSpinner, SR[1]);
        domainAdminPanel.add(allowGroupAssignmentCheckBox, SR[51]);
        domainAdminPanel.add(allowResourceMappingCheckBox, SR[51]);
        domainAdminPanel.add(restrictDirCheckBox, SR[49]);
        domainAdminPanel.add(restrictDirField, SR[50]);
        domainAdminPanel.add(browseButton, SR[1]);
        domainAdminPanel.add(shareQuotasCheckBox, SR[51]);
        domainAdminPanel.add(allowSetPhoneAuthCheckBox, SR[51]);
        domainAdminPanel.setBorder(UITools.createRecommendedBorder());
        return domainAdminPanel;
    }


    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(SR[6], SR[58], ""));
        // Each button's listener object receives the dialog and reaches the private handlers
        // through the static call* bridges.
        okButton.addActionListener(new ButtonActionListener(this));
        // A focus listener on OK also receives the dialog. callTrackFocus is the bridge for the
        // focus tracking in trackFocus.
        okButton.addFocusListener(new OwnerFocusAdapter(this));
        panel.add(okButton);
        cancelButton.addActionListener(new PanelActionListener(this));
        panel.add(cancelButton, SR[59]);
        variablesButton.addActionListener(new PanelRefreshListener(this));
        panel.add(variablesButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void initLabels() {
        // Every visible text is resolved from SR through eventContext. The three quota rows share
        // SR[27] and SR[39] for their unit labels.
        headerLabel.setText(new StringResource(eventContext, SR[41]).toString());
        nameLabel.setText(new StringResource(eventContext, SR[47]).toString());
        usernameLabel.setText(new StringResource(eventContext, SR[23]).toString());
        ownerCheckBox.setText(new StringResource(eventContext, SR[17]).toString());
        expirationCheckBox.setText(new StringResource(eventContext, SR[38]).toString());
        groupCheckBox.setText(new StringResource(eventContext, SR[30]).toString());
        keysLabel.setText(new StringResource(eventContext, SR[18]).toString());
        enabledCheckBox.setText(new StringResource(eventContext, SR[14]).toString());
        securedCheckBox.setText(new StringResource(eventContext, SR[42]).toString());
        passwordChangingCheckBox.setText(new StringResource(eventContext, SR[19]).toString());
        emailFileTransferCheckBox.setText(new StringResource(eventContext, SR[34]).toString());
        phoneAuthCheckBox.setText(new StringResource(eventContext, SR[16]).toString());
        ignorePasswordAgingCheckBox.setText(new StringResource(eventContext, SR[15]).toString());
        emailLabel.setText(new StringResource(eventContext, SR[46]).toString());
        phoneLabel.setText(new StringResource(eventContext, SR[45]).toString());
        phoneExtensionLabel.setText(new StringResource(eventContext, SR[48]).toString());
        uploadsQuotaCheckBox.setText(new StringResource(eventContext, SR[22]).toString());
        uploadsQuotaBytesLabel.setText(new StringResource(eventContext, SR[27]).toString());
        uploadsQuotaDaysLabel.setText(new StringResource(eventContext, SR[39]).toString());
        downloadsQuotaCheckBox.setText(new StringResource(eventContext, SR[31]).toString());
        downloadsQuotaBytesLabel.setText(new StringResource(eventContext, SR[27]).toString());
        downloadsQuotaDaysLabel.setText(new StringResource(eventContext, SR[39]).toString());
        transfersQuotaCheckBox.setText(new StringResource(eventContext, SR[26]).toString());
        transfersQuotaBytesLabel.setText(new StringResource(eventContext, SR[27]).toString());
        transfersQuotaDaysLabel.setText(new StringResource(eventContext, SR[39]).toString());
        adminCheckBox.setText(new StringResource(eventContext, SR[20]).toString());
        manageNonOwnedCheckBox.setText(new StringResource(eventContext, SR[40]).toString());
        maxOwnedCheckBox.setText(new StringResource(eventContext, SR[44]).toString());
        allowGroupAssignmentCheckBox.setText(new StringResource(eventContext, SR[37]).toString());
        allowResourceMappingCheckBox.setText(new StringResource(eventContext, SR[33]).toString());
        restrictDirCheckBox.setText(new StringResource(eventContext, SR[25]).toString());
        shareQuotasCheckBox.setText(new StringResource(eventContext, SR[24]).toString());
        allowSetPhoneAuthCheckBox.setText(new StringResource(eventContext, SR[35]).toString());
        okButton.setText(new StringResource(eventContext, SR[43]).toString());
        // Each mnemonic is the first character of its resource text, so those texts must be
        // non-empty or charAt throws StringIndexOutOfBoundsException.
        okButton.setMnemonic(new StringResource(eventContext, SR[29]).toString().charAt(0));
        cancelButton.setText(new StringResource(eventContext, SR[28]).toString());
        cancelButton.setMnemonic(new StringResource(eventContext, SR[36]).toString().charAt(0));
        variablesButton.setText(new StringResource(eventContext, SR[21]).toString());
        variablesButton.setMnemonic(new StringResource(eventContext, SR[32]).toString().charAt(0));
        // Called after the button texts are set, so both buttons are sized with their final
        // labels.
        UITools.makeSameWidth(cancelButton, variablesButton);
    }

    private void autoFillRestrictDir() {
        // Runs only when the field is empty, so a typed or loaded path is never replaced. Without
        // a local resource, both the checkbox and the field stay unchanged.
        if (restrictDirField.getText().length() == 0) {
            String realPath = findLocalRealPath();
            if (realPath != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(realPath);
            }
        }
    }

    private String findLocalRealPath() {
        boolean empty = true;
        // Keeps the first VirtualLocalFileDescriptor found, but one whose virtual path equals
        // PathUtils.separator() replaces it and ends the scan. For example, [remote, local "a",
        // local at the separator] gives the third entry's real path. If there are no local
        // entries, the result is null.
        List resourceList = Arrays.asList(filesPanel.getFiles());
        VirtualLocalFileDescriptor localDescriptor = null;
        for (Object aResourceList : resourceList) {
            if (!(aResourceList instanceof VirtualLocalFileDescriptor)) {
                continue;
            }
            if (localDescriptor == null) {
                localDescriptor = (VirtualLocalFileDescriptor) aResourceList;
            }
            if (PathUtils.separator().equals(((VirtualLocalFileDescriptor) aResourceList).getPath())) {
                localDescriptor = (VirtualLocalFileDescriptor) aResourceList;
                if (empty) {
                    break;
                }
            }
            if (!empty) {
                break;
            }
        }

        return localDescriptor != null ? localDescriptor.getRealPath() : null;
    }

    private Object findGroup(String name, Group[] groups) {
        // Exact name match, first match wins when names repeat. It returns "" instead of null when
        // nothing matches, so setSelectedItem always receives an object.
        boolean empty = true;
        for (Group group : groups) {
            if (group.getName().equals(name)) {
                return group;
            }
            if (!empty) {
                break;
            }
        }
        return "";
    }

    private String[] toStringArray(Object[] array) {
        boolean empty = true;
        // The result has the same length as the input. A non-String element throws
        // ClassCastException.
        String[] result = new String[array.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) array[i];
            if (!empty) {
                break;
            }
        }
        return result;
    }

    // ======================================================== Accessors for the listener classes.

    static void callOnOkClicked(AccountTemplateDialog dialog) {
        // These static bridges let listener classes in the package call the private handlers, each
        // passing the dialog explicitly.
        dialog.onOkClicked();
    }

    static void callAutoFillRestrictDir(AccountTemplateDialog dialog) {
        // Entry point for filling the restricted directory from the resource list.
        dialog.autoFillRestrictDir();
    }

    static void callOnVariablesClicked(AccountTemplateDialog dialog) {
        dialog.onVariablesClicked();
    }

    static void callTrackFocus(AccountTemplateDialog dialog, FocusEvent event) {
        // Forwards the listener's focus event so the insertion target is updated.
        dialog.trackFocus(event);
    }

    static void callOnCancelClicked(AccountTemplateDialog dialog) {
        dialog.onCancelClicked();
    }

    static void callAccept(AccountTemplateDialog dialog) {
        // Confirms and hides the dialog directly, the same way onOkClicked does.
        dialog.accept();
    }

    // ======================================================== String table

    private static final String[] SR;

    private static char[] toScrambledChars(final String scrambledString) {
        // Copies the characters into a new array. A one-character string first has its only
        // character XORed with 0x48, before unscrambleString applies its positional key.
        char[] data = scrambledString.toCharArray();
        if (data.length == 1)          // single-character strings get an extra XOR
            data[0] ^= 0x48;
        return data;
    }

    private static String unscrambleString(final char[] scrambledString) {
        // Works in place on the given array, XORing each character with one of five keys chosen by
        // its index mod 5. For example, indexes 0 and 5 both use 0x16.
        for (int i = 0, length = scrambledString.length; i < length; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 0x16;
                    break;
                case 1:
                    key = 0x3c;
                    break;
                case 2:
                    key = 0x46;
                    break;
                case 3:
                    key = 0x2d;
                    break;
                default:
                    key = 0x48;
            }
            scrambledString[i] = (char) (scrambledString[i] ^ key);
        }
        // Interning makes equal table entries share one String instance.
        return new String(scrambledString).intern();
    }

    static {
        // Runs once when the class loads, filling datePattern and all 69 SR slots before any
        // constructor reads them. The highest index used anywhere is 68.
        String[] a = new String[69];
        datePattern = unscrambleString(toScrambledChars(""));
        a[0] = unscrambleString(toScrambledChars(""));
        a[1] = unscrambleString(toScrambledChars(""));
        a[2] = unscrambleString(toScrambledChars(""));
        a[3] = unscrambleString(toScrambledChars(""));
        a[4] = unscrambleString(toScrambledChars(""));
        a[5] = unscrambleString(toScrambledChars(""));
        a[6] = unscrambleString(toScrambledChars(""));
        a[7] = unscrambleString(toScrambledChars(""));
        a[8] = unscrambleString(toScrambledChars(""));
        a[9] = unscrambleString(toScrambledChars(""));
        a[10] = unscrambleString(toScrambledChars(""));
        a[11] = unscrambleString(toScrambledChars(""));
        a[12] = unscrambleString(toScrambledChars(""));
        a[13] = unscrambleString(toScrambledChars(""));
        a[14] = unscrambleString(toScrambledChars(""));
        a[15] = unscrambleString(toScrambledChars(""));
        a[16] = unscrambleString(toScrambledChars(""));
        a[17] = unscrambleString(toScrambledChars(""));
        a[18] = unscrambleString(toScrambledChars(""));
        a[19] = unscrambleString(toScrambledChars(""));
        a[20] = unscrambleString(toScrambledChars(""));
        a[21] = unscrambleString(toScrambledChars(""));
        a[22] = unscrambleString(toScrambledChars(""));
        a[23] = unscrambleString(toScrambledChars(""));
        a[24] = unscrambleString(toScrambledChars(""));
        a[25] = unscrambleString(toScrambledChars(""));
        a[26] = unscrambleString(toScrambledChars(""));
        a[27] = unscrambleString(toScrambledChars(""));
        a[28] = unscrambleString(toScrambledChars(""));
        a[29] = unscrambleString(toScrambledChars(""));
        a[30] = unscrambleString(toScrambledChars(""));
        a[31] = unscrambleString(toScrambledChars(""));
        a[32] = unscrambleString(toScrambledChars(""));
        a[33] = unscrambleString(toScrambledChars(""));
        a[34] = unscrambleString(toScrambledChars(""));
        a[35] = unscrambleString(toScrambledChars(""));
        a[36] = unscrambleString(toScrambledChars(""));
        a[37] = unscrambleString(toScrambledChars(""));
        a[38] = unscrambleString(toScrambledChars(""));
        a[39] = unscrambleString(toScrambledChars(""));
        a[40] = unscrambleString(toScrambledChars(""));
        a[41] = unscrambleString(toScrambledChars(""));
        a[42] = unscrambleString(toScrambledChars(""));
        a[43] = unscrambleString(toScrambledChars(""));
        a[44] = unscrambleString(toScrambledChars(""));
        a[45] = unscrambleString(toScrambledChars(""));
        a[46] = unscrambleString(toScrambledChars(""));
        a[47] = unscrambleString(toScrambledChars(""));
        a[48] = unscrambleString(toScrambledChars(""));
        a[49] = unscrambleString(toScrambledChars(""));
        a[50] = unscrambleString(toScrambledChars(""));
        a[51] = unscrambleString(toScrambledChars(""));
        a[52] = unscrambleString(toScrambledChars(""));
        a[53] = unscrambleString(toScrambledChars(""));
        a[54] = unscrambleString(toScrambledChars(""));
        a[55] = unscrambleString(toScrambledChars(""));
        a[56] = unscrambleString(toScrambledChars(""));
        a[57] = unscrambleString(toScrambledChars(""));
        a[58] = unscrambleString(toScrambledChars(""));
        a[59] = unscrambleString(toScrambledChars(""));
        a[60] = unscrambleString(toScrambledChars(""));
        a[61] = unscrambleString(toScrambledChars(""));
        a[62] = unscrambleString(toScrambledChars(""));
        a[63] = unscrambleString(toScrambledChars(""));
        a[64] = unscrambleString(toScrambledChars(""));
        a[65] = unscrambleString(toScrambledChars(""));
        a[66] = unscrambleString(toScrambledChars(""));
        a[67] = unscrambleString(toScrambledChars(""));
        a[68] = unscrambleString(toScrambledChars(""));
        // SR is published only after every slot has been filled.
        SR = a;
    }

}
