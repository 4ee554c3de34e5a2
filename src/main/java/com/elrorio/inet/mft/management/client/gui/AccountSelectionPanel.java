/*
 * Builds a tabbed Swing form for defining a new account and turns what the user entered into an
 * Account object. The constructor creates every control, lays them out on four tabs through
 * layoutTabs, which also sets the captions, then picks a starting template with findTemplate and
 * copies its values into the controls with applyTemplate. The template combo and the domain-admin
 * checkbox get item listeners that hold this panel, and the static bridge methods give such
 * package code access to the private applyTemplate and fillRestrictDir. getAccount reads the
 * controls back, converting megabyte and day values into byte and millisecond Quota objects, and
 * isCorrect validates the form before it is used. All visible text and layout constraints come
 * from the indexed strings table, resolved through StringResource against the panel's event
 * context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesViewPresenter;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * Relies on the context, header and body members inherited from ContextPanel2. Every control is a
 * final field so the builder methods, applyTemplate and getAccount can all reach the same
 * instances after construction.
 */
final class AccountSelectionPanel extends ContextPanel2 {

    /**
     * Format pattern handed to the expiration spinner's date editor; it is produced by the same
     * decoding routine as the strings table.
     */
    private static final String datePattern = decodeString(
            xorChars(""));

    /**
     * Indexed text table shared by the whole class. Some entries are StringResource keys for
     * captions and messages, others are MigLayout or BorderLayout constraints, so the index used
     * at each call site decides how an entry is interpreted.
     */
    private static final String[] strings;

    static {
        // The array size must cover the highest index used anywhere in the class, currently 65; a
        // larger index would throw ArrayIndexOutOfBoundsException when first used.
        String[] values = new String[66];
        values[0] = decodeString(xorChars(""));
        values[1] = decodeString(xorChars(""));
        values[2] = decodeString(xorChars(""));
        values[3] = decodeString(xorChars(""));
        values[4] = decodeString(xorChars(""));
        values[5] = decodeString(xorChars(""));
        values[6] = decodeString(xorChars(""));
        values[7] = decodeString(xorChars(""));
        values[8] = decodeString(xorChars(""));
        values[9] = decodeString(xorChars(""));
        values[10] = decodeString(xorChars(""));
        values[11] = decodeString(xorChars(""));
        values[12] = decodeString(xorChars(""));
        values[13] = decodeString(xorChars(""));
        values[14] = decodeString(xorChars(""));
        values[15] = decodeString(xorChars(""));
        values[16] = decodeString(xorChars(""));
        values[17] = decodeString(xorChars(""));
        values[18] = decodeString(xorChars(""));
        values[19] = decodeString(xorChars(""));
        values[20] = decodeString(xorChars(""));
        values[21] = decodeString(xorChars(""));
        values[22] = decodeString(xorChars(""));
        values[23] = decodeString(xorChars(""));
        values[24] = decodeString(xorChars(""));
        values[25] = decodeString(xorChars(""));
        values[26] = decodeString(xorChars(""));
        values[27] = decodeString(xorChars(""));
        values[28] = decodeString(xorChars(""));
        values[29] = decodeString(xorChars(""));
        values[30] = decodeString(xorChars(""));
        values[31] = decodeString(xorChars(""));
        values[32] = decodeString(xorChars(""));
        values[33] = decodeString(xorChars(""));
        values[34] = decodeString(xorChars(""));
        values[35] = decodeString(xorChars(""));
        values[36] = decodeString(xorChars(""));
        values[37] = decodeString(xorChars(""));
        values[38] = decodeString(xorChars(""));
        values[39] = decodeString(xorChars(""));
        values[40] = decodeString(xorChars(""));
        values[41] = decodeString(xorChars(""));
        values[42] = decodeString(xorChars(""));
        values[43] = decodeString(xorChars(""));
        values[44] = decodeString(xorChars(""));
        values[45] = decodeString(xorChars(""));
        values[46] = decodeString(xorChars(""));
        values[47] = decodeString(xorChars(""));
        values[48] = decodeString(xorChars(""));
        values[49] = decodeString(xorChars(""));
        values[50] = decodeString(xorChars(""));
        values[51] = decodeString(xorChars(""));
        values[52] = decodeString(xorChars(""));
        values[53] = decodeString(xorChars(""));
        values[54] = decodeString(xorChars(""));
        values[55] = decodeString(xorChars(""));
        values[56] = decodeString(xorChars(""));
        values[57] = decodeString(xorChars(""));
        values[58] = decodeString(xorChars(""));
        values[59] = decodeString(xorChars(""));
        values[60] = decodeString(xorChars(""));
        values[61] = decodeString(xorChars(""));
        values[62] = decodeString(xorChars(""));
        values[63] = decodeString(xorChars(""));
        values[64] = decodeString(xorChars(""));
        values[65] = decodeString(xorChars(""));
        strings = values;
    }

    /**
     * Binary megabyte, 1024 * 1024 = 1048576 bytes, used in both directions of the quota size
     * conversion.
     */
    private static final int BYTES_PER_MB = 1024 * 1024;

    /**
     * Kept after construction because applyTemplate needs it to map a template's group name back
     * to a Group object for the combo.
     */
    private final Group[] groups;
    private final JLabel templateLabel;
    private final JComboBox templateCombo;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel realmLabel;
    private final JTextField realmField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JCheckBox ownerCheck;
    private final JComboBox ownerCombo;
    private final JCheckBox expirationCheck;
    private final JSpinner expirationSpinner;
    private final JCheckBox groupCheck;
    private final JComboBox groupCombo;
    private final JLabel keysLabel;
    private final SelectableList keysList;
    private final JCheckBox enabledCheck;
    private final JCheckBox securedCheck;
    private final JCheckBox passwordChangeCheck;
    private final JCheckBox emailTransferCheck;
    private final JCheckBox phoneAuthCheck;
    private final JCheckBox ignoreAgingCheck;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final JLabel phoneLabel;
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;
    private final JLabel extensionLabel;
    private final JTextField extensionField;
    private final VirtualFilesPanel filesPanel;
    private final JCheckBox uploadsCheck;
    private final IntegerSpinner uploadsSizeSpinner;
    private final JLabel uploadsSizeLabel;
    private final IntegerSpinner uploadsPeriodSpinner;
    private final JLabel uploadsPeriodLabel;
    private final JCheckBox downloadsCheck;
    private final IntegerSpinner downloadsSizeSpinner;
    private final JLabel downloadsSizeLabel;
    private final IntegerSpinner downloadsPeriodSpinner;
    private final JLabel downloadsPeriodLabel;
    private final JCheckBox transfersCheck;
    private final IntegerSpinner transfersSizeSpinner;
    private final JLabel transfersSizeLabel;
    private final IntegerSpinner transfersPeriodSpinner;
    private final JLabel transfersPeriodLabel;
    private final JLabel domainLabel;
    private final LabelField ownerInfoField;
    private final JLabel domainAdminLabel;
    private final LabelField groupInfoField;
    private final JLabel restrictDirLabel;
    private final LabelField quotaInfoField;
    private final JCheckBox domainAdminCheck;
    private final JCheckBox manageNonOwnedCheck;
    private final JCheckBox maxOwnedCheck;
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox groupAssignCheck;
    private final JCheckBox resourceMapCheck;
    private final JCheckBox restrictDirCheck;
    private final JTextField restrictDirField;
    private final JCheckBox shareQuotasCheck;
    private final JCheckBox phoneAuthAdminCheck;

    private final JButton browseButton;

    private final JTabbedPane tabbedPane;

    /**
     * The order of work matters: every field must exist before layoutTabs adds it to a tab, and
     * the template is applied only after layout and captions, so the controls already sit in their
     * panels when their values are set. The templates array must not be empty, because
     * findTemplate falls back to its first element.
     */
    public AccountSelectionPanel(EventContext context,
            String[] owners,
            Group[] groups,
            String[] bindedKeys,
            String[] resourcePaths,
            AccountTemplate[] templates) throws Throwable {
        super(context, new JPanel());
        this.groups = groups;
        this.templateLabel = new JLabel();
        this.templateCombo = new JComboBox(templates);
        // The listener is given this panel rather than the combo's value, so whatever it does runs
        // against this panel's fields.
        this.templateCombo.addItemListener(new AccountTemplateSelectionListener(this));

        this.usernameLabel = new JLabel();
        this.usernameField = new JTextField();
        this.realmLabel = new JLabel();
        this.realmField = new JTextField();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.confirmPasswordLabel = new JLabel();
        this.confirmPasswordField = new JPasswordField();
        this.ownerCheck = new JCheckBox();
        this.ownerCombo = new JComboBox(owners);
        // Created only for its side effect of tying the combo to the checkbox; the instance is not
        // stored. The same pattern is used for every EnablingController in this class.
        new EnablingController(ownerCheck, ownerCombo);
        // With no owners the checkbox is forced off and both controls are disabled after the
        // controller is set up, so an owner cannot be picked; getAccount then writes an empty
        // owner string.
        if (owners.length == 0) {
            ownerCheck.setSelected(false);
            ownerCheck.setEnabled(false);
            ownerCombo.setEnabled(false);
        }
        this.expirationCheck = new JCheckBox();
        // Starts at the current date and time, has no lower or upper bound, and steps one day of
        // the year per spinner click.
        this.expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, datePattern));

        this.groupCheck = new JCheckBox();
        // The cast selects the varargs-free JComboBox(Object[]) constructor so each Group becomes
        // its own item.
        this.groupCombo = new JComboBox((Object[])groups);
        // Same rule as for owners: an empty group list disables the group choice, and getAccount
        // then stores a null group name.
        if (groups.length == 0) {
            groupCheck.setSelected(false);
            groupCheck.setEnabled(false);
            groupCombo.setEnabled(false);
        }
        this.keysLabel = new JLabel();

        // The false argument is passed through to SelectableList unchanged; the list offers the
        // keys given as bindedKeys, and getAccount returns only those selected.
        this.keysList = new SelectableList(bindedKeys, false);
        new SelectableListListener(keysList);

        this.enabledCheck = new JCheckBox();
        this.securedCheck = new JCheckBox();
        this.passwordChangeCheck = new JCheckBox();
        this.emailTransferCheck = new JCheckBox();
        this.phoneAuthCheck = new JCheckBox();
        this.ignoreAgingCheck = new JCheckBox();
        this.emailLabel = new JLabel();
        this.emailField = new JTextField();
        this.phoneLabel = new JLabel();
        // The numbers are column widths that size the phone code, number and extension fields;
        // they do not limit how much text may be typed.
        this.phoneCodeField = new JTextField(4);
        this.phoneNumberField = new JTextField(11);
        this.extensionLabel = new JLabel();
        this.extensionField = new JTextField(7);

        this.filesPanel = new VirtualFilesPanel(new VirtualFilesViewPresenter(resourcePaths, Variables.PATH_VARIABLES));
        this.tabbedPane = new JTabbedPane();
        //quotas
        ConfigurationCache configCache = ConfigurationCache.getInstance(context);
        this.uploadsCheck = new JCheckBox();
        // All three size spinners use the same four constructor arguments, and all three period
        // spinners share (1, 1000, 1), so the upload, download and transfer rows behave alike.
        this.uploadsSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.uploadsSizeLabel = new JLabel();
        this.uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.uploadsPeriodLabel = new JLabel();
        new EnablingController(uploadsCheck, uploadsSizeSpinner, uploadsPeriodSpinner);
        // Outside secure mode the quota checkbox and both spinners of a row are disabled.
        // applyTemplate may still tick the checkbox, and getAccount builds a quota from any ticked
        // box whether or not it is enabled.
        if (!configCache.isSecureMode()) {
            uploadsCheck.setEnabled(false);
            uploadsSizeSpinner.setEnabled(false);
            uploadsPeriodSpinner.setEnabled(false);
        }

        this.downloadsCheck = new JCheckBox();
        this.downloadsSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.downloadsSizeLabel = new JLabel();
        this.downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.downloadsPeriodLabel = new JLabel();
        new EnablingController(downloadsCheck, downloadsSizeSpinner, downloadsPeriodSpinner);
        if (!configCache.isSecureMode()) {
            downloadsCheck.setEnabled(false);
            downloadsSizeSpinner.setEnabled(false);
            downloadsPeriodSpinner.setEnabled(false);
        }

        this.transfersCheck = new JCheckBox();
        this.transfersSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.transfersSizeLabel = new JLabel();
        this.transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.transfersPeriodLabel = new JLabel();
        new EnablingController(transfersCheck, transfersSizeSpinner, transfersPeriodSpinner);
        if (!configCache.isSecureMode()) {
            transfersCheck.setEnabled(false);
            transfersSizeSpinner.setEnabled(false);
            transfersPeriodSpinner.setEnabled(false);
        }

        // Links the upload and download checkboxes as one group against the transfer checkbox; the
        // exact interplay is defined by BoxController.
        new BoxController(new JCheckBox[]{uploadsCheck, downloadsCheck}, new JCheckBox[]{transfersCheck});
        // One shared description string is resolved once and reused for the three info fields
        // below.
        String descr = new StringResource(context, strings[53]).toString();
        this.domainLabel = new JLabel();
        this.ownerInfoField = new LabelField(descr);
        this.domainAdminLabel = new JLabel();
        this.groupInfoField = new LabelField(descr);
        this.restrictDirLabel = new JLabel();
        this.quotaInfoField = new LabelField(descr);

        this.domainAdminCheck = new JCheckBox();
        this.manageNonOwnedCheck = new JCheckBox();
        this.maxOwnedCheck = new JCheckBox();
        this.maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.groupAssignCheck = new JCheckBox();
        this.resourceMapCheck = new JCheckBox();
        this.restrictDirCheck = new JCheckBox();
        this.restrictDirField = new JTextField();

        // The mnemonic is the first character of a resource string, so that resource must not be
        // empty or charAt(0) throws. The chooser built by createFileChooser and the restrict-dir
        // field are handed to the action together.
        this.browseButton = new JButton(new BrowseFileAction(
                new StringResource(context, strings[52]).toString(),
                new StringResource(context, strings[54]).toString().charAt(0),
                createFileChooser(),
                restrictDirField));
        this.shareQuotasCheck = new JCheckBox();
        this.phoneAuthAdminCheck = new JCheckBox();


        // Needs every control created above; it also runs applyCaptions, so captions are set
        // before any template values are applied.
        layoutTabs();

        // Selecting the item in the combo may also notify the template listener; applyTemplate is
        // then called directly so the controls are filled even if that notification does not
        // happen.
        AccountTemplate template = findTemplate(templates);
        templateCombo.setSelectedItem(template);
        applyTemplate(template );
    }

    /**
     * Maps every control to the Account in a fixed way: unticked optional parts become null
     * (expiration date, group, phone, each quota) or an empty string (owner). Example: uploads
     * ticked with size 10 and period 7 gives a quota of 10485760 bytes and 604800000 ms.
     */
    public Account getAccount() {
        Account a = new Account(usernameField.getText(),
                realmField.getText(),
                passwordField.getPassword(),
                filesPanel.getFiles(),
                expirationCheck.isSelected() ? (Date)expirationSpinner.getValue() : null);

        a.setOwner(ownerCheck.isSelected() ? (String)ownerCombo.getSelectedItem() : "");
        // The item-count check avoids reading a selection from an empty group combo even when the
        // checkbox is ticked.
        if (groupCheck.isSelected() && (groupCombo.getItemCount() > 0)) {
            a.setGroupName(((Group)groupCombo.getSelectedItem()).getName());
        }
        else {
            a.setGroupName(null);
        }
        // Each selected key must be a String, because toStringArray casts every element.
        a.setBindedKeys(toStringArray(keysList.getSelected()));
        a.setSecured(securedCheck.isSelected());
        a.setEnabled(enabledCheck.isSelected());
        a.setPasswordChangingAllowed(passwordChangeCheck.isSelected());
        a.setEmailFileTransferAllowed(emailTransferCheck.isSelected());
        a.setEmailAddress(emailField.getText());
        a.setUsePhoneAuthentication(phoneAuthCheck.isSelected());
        a.setIgnorePasswordAgingRules(ignoreAgingCheck.isSelected());

        // A phone number is stored only when both the code and the number pass isValidString; the
        // extension may be empty and is copied as typed.
        if (StringTools.isValidString(phoneCodeField.getText())
                && StringTools.isValidString(phoneNumberField.getText())) 
        {
            a.setPhone(new Phone(phoneCodeField.getText(), phoneNumberField.getText(), extensionField.getText()));
        } else {
            a.setPhone(null);
        }

        a.setUploadsQuota(uploadsCheck.isSelected()
                ? createQuota(uploadsSizeSpinner.getLongValue(), uploadsPeriodSpinner.getLongValue())
                : null);

        a.setDownloadsQuota(downloadsCheck.isSelected()
                ? createQuota(downloadsSizeSpinner.getLongValue(), downloadsPeriodSpinner.getLongValue())
                : null);

        a.setTransfersQuota(transfersCheck.isSelected()
                ? createQuota(transfersSizeSpinner.getLongValue(), transfersPeriodSpinner.getLongValue())
                : null);

        // When the domain-admin box is unticked, no DomainAdministration is created and
        // setAdministration is not called. Inside the block, the max-owned count and the restrict
        // dir become null when their own checkboxes are unticked.
        if (domainAdminCheck.isSelected()) {
            DomainAdministration adm = new DomainAdministration();
            adm.setManageNonOwned(manageNonOwnedCheck.isSelected());
            adm.setMaxOwnedCount(maxOwnedCheck.isSelected() ? maxOwnedSpinner.getIntValue() : null);
            adm.setAllowGroupAssignment(groupAssignCheck.isSelected());
            adm.setAllowResourceMapping(resourceMapCheck.isSelected());
            adm.setRestrictDir(restrictDirCheck.isSelected() ? restrictDirField.getText() : null);
            adm.setShareQuotas(shareQuotasCheck.isSelected());
            adm.setAllowSetPhoneAuth(phoneAuthAdminCheck.isSelected());

            a.setAdministration(adm);
        }

        return a;
    }

    /**
     * JPasswordField.getPassword returns a new array on each call, so the caller owns the result
     * and may clear it after use.
     */
    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * Runs two checks in order, the realm being non-empty and the password matching its
     * confirmation, and stops at the first failure. The failure message is shown in a Notification
     * and focus moves to the offending component, so the caller only needs the boolean. Two empty
     * passwords compare equal and pass.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(realmField, strings[63]);
            ComponentVerifier.isTrue(
                    Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
                    passwordField,
                    strings[65]);

            return true;
        }
        catch (VerificationException ex) {
            new Notification(context, strings[64], ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * The resolved string also serves as the title passed to header.addContentLabel in
     * applyCaptions.
     */
    @Override
    public String toString() {
        return new StringResource(context, strings[61]).toString();
    }

    /**
     * Converts spinner units into the Quota's units: size in megabytes to bytes, period in days to
     * milliseconds. Example: size 1000 and period 1 give 1048576000 bytes and 86400000 ms. Because
     * size and preset are long, the multiplications are done in long arithmetic.
     */
    private Quota createQuota(long size, long preset) {
        return new Quota(size*BYTES_PER_MB, preset*24*3600*1000);
    }

    /**
     * Returns the first template whose name matches strings[59] ignoring case, otherwise the first
     * template. With an empty array the fallback throws ArrayIndexOutOfBoundsException.
     */
    private AccountTemplate findTemplate(AccountTemplate[] tmpls) {
        for (AccountTemplate template : tmpls) {
            if (template.getName().equalsIgnoreCase(strings[59])) {
                return template;
            }
        }

        return tmpls[0];
    }
    
    /**
     * Overwrites every control from the template, so switching templates leaves no values from the
     * previous one. Each optional part ticks its checkbox only when the template supplies a value
     * and, for the owner and group, only when the matching combo has items.
     */
    private void applyTemplate(AccountTemplate template) {
        usernameField.setText(template.getUsername());

        if (StringTools.isValidString(template.getOwner()) && ownerCombo.getItemCount() > 0) {
            ownerCheck.setSelected(true);
            // The owner is selected by value; it only shows if the template's owner string is one
            // of the combo items.
            ownerCombo.setSelectedItem(template.getOwner());
        }
        else {
            ownerCheck.setSelected(false);
        }
        if (template.getExpirationDate() != null) {
            expirationCheck.setSelected(true);
            expirationSpinner.setValue(template.getExpirationDate());
        }
        else {
            expirationCheck.setSelected(false);
        }
        
        if (template.getGroupName() != null && groupCombo.getItemCount() > 0) {
            groupCheck.setSelected(true);
            // findGroup returns an empty string instead of a Group when no name matches.
            groupCombo.setSelectedItem(findGroup(template.getGroupName(), groups));
        }
        else {
            groupCheck.setSelected(false);
        }
        
        String[] bindedKeys = template.getBindedKeys();
        // A null key list becomes an empty selection, clearing any keys chosen before.
        keysList.setSelected(bindedKeys != null ? bindedKeys : new Object[0] );
        
        enabledCheck.setSelected(template.isEnabled());
        securedCheck.setSelected(template.isSecured());
        passwordChangeCheck.setSelected(template.getPasswordChangingAllowed());
        emailTransferCheck.setSelected(template.isEmailFileTransferAllowed());
        phoneAuthCheck.setSelected(template.isUsePhoneAuthentication());
        ignoreAgingCheck.setSelected(template.isIgnorePasswordAgingRules());
        emailField.setText(template.getEmailAddress());

        // Without a phone in the template, all three phone fields are cleared to empty strings,
        // which getAccount later turns into a null phone.
        phoneCodeField.setText(template.getPhone() != null ? template.getPhone().getCode() : "");
        phoneNumberField.setText(template.getPhone() != null ? template.getPhone().getNumber() : "");
        extensionField.setText(template.getPhone() != null ? template.getPhone().getExtension() : "");

        filesPanel.setFiles(template.getResources());

        uploadsCheck.setSelected(template.getUploadsQuota() != null);
        // This reverses createQuota with integer division, so sizes are truncated to whole
        // megabytes and periods to whole days. Example: 1572864 bytes shows as 1, and 129600000 ms
        // (1.5 days) shows as 1. Without a quota the spinners fall back to 1000 MB and 1 day while
        // the checkbox is cleared.
        uploadsSizeSpinner.setLongValue(template.getUploadsQuota() != null ? (template.getUploadsQuota().getBytes()/BYTES_PER_MB) : 1000);
        uploadsPeriodSpinner.setLongValue(template.getUploadsQuota() != null ? (template.getUploadsQuota().getResetPeriod()/(24*3600*1000)) : 1);

        downloadsCheck.setSelected(template.getDownloadsQuota() != null);
        downloadsSizeSpinner.setLongValue(template.getDownloadsQuota() != null ? (template.getDownloadsQuota().getBytes()/BYTES_PER_MB) : 1000);
        downloadsPeriodSpinner.setLongValue(template.getDownloadsQuota() != null ? (template.getDownloadsQuota().getResetPeriod()/(24*3600*1000)) : 1);

        transfersCheck.setSelected(template.getTransfersQuota() != null);
        transfersSizeSpinner.setLongValue(template.getTransfersQuota() != null ? (template.getTransfersQuota().getBytes()/BYTES_PER_MB) : 1000);
        transfersPeriodSpinner.setLongValue(template.getTransfersQuota() != null ? (template.getTransfersQuota().getResetPeriod()/(24*3600*1000)) : 1);
        // When the template has no administration block, only the master checkbox is cleared. The
        // sub-controls keep their previous values but stay tied to that checkbox through the
        // controller set up in createDomainPanel.
        DomainAdministration adm = template.getAdministration();
        if (adm != null) {
            domainAdminCheck.setSelected(true);

            manageNonOwnedCheck.setSelected(adm.isManageNonOwned());
            if (adm.getMaxOwnedCount() != null) {
                maxOwnedCheck.setSelected(true);
                maxOwnedSpinner.setIntValue(adm.getMaxOwnedCount());
            } else {
                maxOwnedCheck.setSelected(false);
            }
            groupAssignCheck.setSelected(adm.isAllowGroupAssignment());
            resourceMapCheck.setSelected(adm.isAllowResourceMapping());
            if (adm.getRestrictDir() != null) {
                restrictDirCheck.setSelected(true);
                // The restrict-dir text is replaced only when the template supplies one; otherwise
                // the box is unticked and the old text remains.
                restrictDirField.setText(adm.getRestrictDir());
            } else {
                restrictDirCheck.setSelected(false);
            }
            shareQuotasCheck.setSelected(adm.isShareQuotas());
            phoneAuthAdminCheck.setSelected(adm.isAllowSetPhoneAuth());
        } else {
            domainAdminCheck.setSelected(false);
        }
    }

    /**
     * Resolves each caption through StringResource. The same resource keys are reused for the
     * matching size and period labels of the upload, download and transfer rows. Must run after
     * every labelled component exists.
     */
    private void applyCaptions() {
        templateLabel.setText(new StringResource(context, strings[46]).toString());
        usernameLabel.setText(new StringResource(context, strings[38]).toString());
        realmLabel.setText(new StringResource(context, strings[24]).toString());
        passwordLabel.setText(new StringResource(context, strings[35]).toString());
        confirmPasswordLabel.setText(new StringResource(context, strings[39]).toString());
        ownerCheck.setText(new StringResource(context, strings[32]).toString());
        expirationCheck.setText(new StringResource(context, strings[21]).toString());
        groupCheck.setText(new StringResource(context, strings[26]).toString());
        keysLabel.setText(new StringResource(context, strings[36]).toString());
        enabledCheck.setText(new StringResource(context, strings[23]).toString());
        securedCheck.setText(new StringResource(context, strings[37]).toString());
        passwordChangeCheck.setText(new StringResource(context, strings[25]).toString());
        emailTransferCheck.setText(new StringResource(context, strings[45]).toString());
        phoneAuthCheck.setText(new StringResource(context, strings[43]).toString());
        ignoreAgingCheck.setText(new StringResource(context, strings[16]).toString());
        emailLabel.setText(new StringResource(context, strings[30]).toString());
        phoneLabel.setText(new StringResource(context, strings[42]).toString());
        extensionLabel.setText(new StringResource(context, strings[20]).toString());
        uploadsCheck.setText(new StringResource(context, strings[31]).toString());
        uploadsSizeLabel.setText(new StringResource(context, strings[29]).toString());
        uploadsPeriodLabel.setText(new StringResource(context, strings[22]).toString());
        downloadsCheck.setText(new StringResource(context, strings[40]).toString());
        downloadsSizeLabel.setText(new StringResource(context, strings[29]).toString());
        downloadsPeriodLabel.setText(new StringResource(context, strings[22]).toString());
        transfersCheck.setText(new StringResource(context, strings[27]).toString());
        transfersSizeLabel.setText(new StringResource(context, strings[29]).toString());
        transfersPeriodLabel.setText(new StringResource(context, strings[22]).toString());
        domainLabel.setText(new StringResource(context, strings[44]).toString());
        domainAdminLabel.setText(new StringResource(context, strings[12]).toString());
        restrictDirLabel.setText(new StringResource(context, strings[28]).toString());
        domainAdminCheck.setText(new StringResource(context, strings[19]).toString());
        manageNonOwnedCheck.setText(new StringResource(context, strings[15]).toString());
        maxOwnedCheck.setText(new StringResource(context, strings[34]).toString());
        groupAssignCheck.setText(new StringResource(context, strings[18]).toString());
        resourceMapCheck.setText(new StringResource(context, strings[17]).toString());
        restrictDirCheck.setText(new StringResource(context, strings[33]).toString());
        shareQuotasCheck.setText(new StringResource(context, strings[14]).toString());
        phoneAuthAdminCheck.setText(new StringResource(context, strings[41]).toString());

        // Registers this panel's title, from toString, together with a second resource string in
        // the inherited header.
        header.addContentLabel(toString(), new StringResource(context, strings[13]).toString());
    }

    /**
     * Limits selection to directories, matching the restrict-dir field that the browse action
     * fills.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(new StringResource(context, strings[62]).toString());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        return fc;
    }

    /**
     * The tab order is account, files, quotas, domain, and each tab's position follows from the
     * order of the addTab calls. The tabbed pane fills the body through the BorderLayout
     * constraint in strings[2].
     */
    private void layoutTabs() {
        body.setLayout(new BorderLayout());

        tabbedPane.addTab(new StringResource(context, strings[57]).toString(), createAccountPanel());
        tabbedPane.addTab(new StringResource(context, strings[55]).toString(), filesPanel);
        tabbedPane.addTab(new StringResource(context, strings[58]).toString(), createQuotaPanel());
        tabbedPane.addTab(new StringResource(context, strings[56]).toString(), createDomainPanel());

        body.add(tabbedPane, strings[2]);

        applyCaptions();
    }

    /**
     * The group and expiration controllers are set up here, while the owner controller is set up
     * in the constructor. The MigLayout constraint strings decide line wrapping, so changing the
     * add order or the constraints moves controls between rows.
     */
    private JPanel createAccountPanel() {
        new EnablingController(groupCheck, groupCombo);
        new EnablingController(expirationCheck, expirationSpinner);

        JPanel accountPanel = new JPanel(new MigLayout(strings[10], strings[1],strings[5]));
        accountPanel.add(templateLabel);
        accountPanel.add(templateCombo, strings[11]);
        accountPanel.add(usernameLabel);
        accountPanel.add(usernameField, strings[0]);
        accountPanel.add(realmLabel);
        accountPanel.add(realmField, strings[0]);
        accountPanel.add(passwordLabel);
        accountPanel.add(passwordField, strings[4]);
        accountPanel.add(confirmPasswordLabel);
        accountPanel.add(confirmPasswordField, strings[4]);
        accountPanel.add(ownerCheck);
        accountPanel.add(ownerCombo, strings[11]);
        accountPanel.add(keysLabel, strings[8]);
        accountPanel.add(new JScrollPane(keysList), strings[6]);
        accountPanel.add(emailLabel);
        accountPanel.add(emailField, strings[0]);
        accountPanel.add(phoneLabel);
        accountPanel.add(phoneCodeField, strings[3]);
        accountPanel.add(phoneNumberField);
        accountPanel.add(extensionLabel);
        accountPanel.add(extensionField, strings[11]);
        accountPanel.add(groupCheck);
        accountPanel.add(groupCombo, strings[11]);
        accountPanel.add(expirationCheck);
        accountPanel.add(expirationSpinner, strings[11]);
        accountPanel.add(enabledCheck, strings[7]);
        accountPanel.add(passwordChangeCheck);
        accountPanel.add(phoneAuthCheck, strings[11]);
        accountPanel.add(securedCheck, strings[9]);
        accountPanel.add(emailTransferCheck, strings[11]);
        accountPanel.add(ignoreAgingCheck, strings[11]);

        accountPanel.setBorder(UITools.createRecommendedBorder());

        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The form is wrapped in a scroll pane, so a long account form scrolls inside its tab
        // instead of being clipped.
        panel.add(new JScrollPane(accountPanel), strings[2]);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * Builds three identical rows of checkbox, size spinner, unit label, period spinner and unit
     * label. The last label gets no constraint, unlike the first two rows, because it is the final
     * cell.
     */
    private JPanel createQuotaPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[10], strings[60], strings[5]));

        panel.add(uploadsCheck);
        panel.add(uploadsSizeSpinner, strings[3]);
        panel.add(uploadsSizeLabel);
        panel.add(uploadsPeriodSpinner);
        panel.add(uploadsPeriodLabel, strings[11]);

        panel.add(downloadsCheck);
        panel.add(downloadsSizeSpinner, strings[3]);
        panel.add(downloadsSizeLabel);
        panel.add(downloadsPeriodSpinner);
        panel.add(downloadsPeriodLabel, strings[11]);

        panel.add(transfersCheck);
        panel.add(transfersSizeSpinner, strings[3]);
        panel.add(transfersSizeLabel);
        panel.add(transfersPeriodSpinner);
        panel.add(transfersPeriodLabel);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * The nested controllers let the master domain-admin checkbox gate the sub-checkboxes, while
     * the max-owned and restrict-dir checkboxes each gate their own spinner, field or browse
     * button. The item listener is added after the controllers are set up.
     */
    private JPanel createDomainPanel() {
        new EnablingController(maxOwnedCheck, maxOwnedSpinner);
        new EnablingController(restrictDirCheck, restrictDirField, browseButton);
        new EnablingController(domainAdminCheck,
                manageNonOwnedCheck,
                maxOwnedCheck,
                groupAssignCheck,
                resourceMapCheck,
                restrictDirCheck,
                shareQuotasCheck,
                phoneAuthAdminCheck);

        domainAdminCheck.addItemListener(new DomainAdminItemListener(this));

        JPanel panel = new JPanel(new MigLayout(strings[10], strings[47], strings[5]));

        panel.add(domainAdminCheck, strings[48]);
        panel.add(manageNonOwnedCheck, strings[48]);
        panel.add(maxOwnedCheck, strings[49]);
        panel.add(maxOwnedSpinner, strings[11]);
        panel.add(groupAssignCheck, strings[48]);
        panel.add(resourceMapCheck, strings[48]);
        panel.add(restrictDirCheck, strings[51]);
        panel.add(restrictDirField, strings[50]);
        panel.add(browseButton, strings[11]);
        panel.add(shareQuotasCheck, strings[48]);
        panel.add(phoneAuthAdminCheck, strings[48]);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }
    
    /**
     * Matches group names exactly and case-sensitively, and returns the first match. When nothing
     * matches it returns an empty string rather than null, and that value is passed straight to
     * setSelectedItem.
     */
    private Object findGroup(String name, Group[] groups) {
        for (Group g : groups) {
            if (g.getName().equals(name)) {
                return g;
            }
        }

        return "";
    }

    /**
     * The local array name hides the static strings table inside this method. Each element is
     * cast, so any non-String element throws ClassCastException; an empty input gives an empty
     * array.
     */
    private String[] toStringArray(Object[] objects) {
        String[] strings = new String[objects.length];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = (String)objects[i];
        }
        return strings;
    }

    /**
     * Suggests a restrict dir only when the field is empty, so a value typed by the user or set
     * from a template is never overwritten. When a local path is found, it also ticks the
     * restrict-dir checkbox.
     */
    private void fillRestrictDir() {
        if (restrictDirField.getText().length() == 0) {
            String path = findLocalPath();
            if (path != null) {
                restrictDirCheck.setSelected(true);
                restrictDirField.setText(path);
            }
        }
    }

    /**
     * Scans the virtual files in order. It keeps the first local descriptor as a fallback, but
     * stops at the first local descriptor whose virtual path equals PathUtils.separator().
     * Example, with separator "/": descriptors local "/data" then local "/" give the second one's
     * real path; only local "/data" gives its real path; no local descriptor gives null.
     */
    private String findLocalPath() {
        List vfdList = Arrays.asList(filesPanel.getFiles());
        VirtualLocalFileDescriptor result = null;
        for (Object o : vfdList) {
            if (o instanceof VirtualLocalFileDescriptor) {
                if (result == null) {
                    result = (VirtualLocalFileDescriptor)o;
                }
                if (PathUtils.separator().equals(((VirtualLocalFileDescriptor)o).getPath())) {
                    result = (VirtualLocalFileDescriptor)o;
                    break;
                }
            }
        }

        return result != null ? result.getRealPath() : null;
    }
    
    /**
     * Package-visible static bridge that lets other code in this package run the private
     * applyTemplate on a given panel.
     */
    static void applyTemplate(AccountSelectionPanel accountSelectionPanel, AccountTemplate template) {
        accountSelectionPanel.applyTemplate(template);
    }

    /**
     * Package-visible static bridge to the private fillRestrictDir.
     */
    static void fillRestrictDir(AccountSelectionPanel accountSelectionPanel) {
        accountSelectionPanel.fillRestrictDir();
    }

    // Strings are stored masked with a repeating five-character XOR key.
    private static String decodeString(char[] f) {
        // Decodes the array in place and returns it as an interned String. The key is picked by
        // position modulo 5; for example, index 7 gives 7 % 5 = 2, so key 50 applies.
        for (int i = 0, l = f.length; i < l; ++i) {
            char ch = f[i];
            int key;
            switch ( i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 27;
                    break;
            }
            f[i] = (char) (ch ^ key);
        }
        return new String(f).intern();
    }

    /**
     * Only a one-character source is XORed with 27 before decoding; longer sources are returned as
     * their plain char array.
     */
    private static char[] xorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 27;
        }
        return chars;
    }
}
