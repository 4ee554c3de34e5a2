/*
 * Builds a tabbed Swing form that edits one Account: its details, virtual file resources, transfer
 * quotas and domain administration rights. The constructor creates every control, lays the
 * controls out in four tabs, sets their labels, and then copies the given account's values into
 * them. buildAccount later reads the controls back into a new Account, turning megabytes and days
 * into the bytes and milliseconds that Quota holds. An unchecked box makes buildAccount store
 * null, or an empty owner, instead of the value next to it. Label texts, layout constraints and
 * the date pattern come from a static string table built once when the class initializes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesViewPresenter;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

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
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * The panel keeps no state beyond its controls and the source account; every read in buildAccount
 * goes straight to the current control values.
 */
final class AccountEditPanel extends ContextPanel2 {

    
    /**
     * 1024 * 1024 = 1,048,576. It is an int, but createQuota multiplies it by a long, so the
     * product is computed in long arithmetic.
     */
    private static final int bytesPerMegabyte = 1024 * 1024;
    
    /**
     * The account given to the constructor. populate reads it, buildAccount starts from it, and
     * the restrict-directory fallback looks at its resources instead of the files tab.
     */
    private final Account account;
    
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel loginLabel;
    private final JTextField loginField;
    /**
     * Serves two roles: it is the action of the password button in the account tab, and
     * buildAccount asks it for a new password.
     */
    private final LoginAction passwordPanel;
    private final JCheckBox ownerCheckBox;
    private final JComboBox ownerComboBox;
    private final JCheckBox expirationCheckBox;
    private final JSpinner expirationSpinner;
    private final JCheckBox groupCheckBox;
    private final JComboBox groupComboBox;
    private final JLabel keysLabel;
    private final SelectableList keysList;
    private final JCheckBox enabledCheckBox;
    private final JCheckBox securedCheckBox;
    private final JCheckBox passwordChangeCheckBox;
    private final JCheckBox emailTransferCheckBox;
    private final JCheckBox phoneAuthCheckBox;
    private final JCheckBox ignoreAgingCheckBox;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final JLabel phoneLabel;
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;
    private final JLabel extensionLabel;
    private final JTextField extensionField;
    /**
     * Holds the account's resource descriptors; populate fills it and buildAccount reads it back.
     */
    private final VirtualFilesPanel filesPanel;
    private final JCheckBox uploadsQuotaCheckBox;
    private final IntegerSpinner uploadsQuotaSpinner;
    private final JLabel uploadsQuotaLabel;
    private final IntegerSpinner uploadsPeriodSpinner;
    private final JLabel uploadsPeriodLabel;
    private final JCheckBox downloadsQuotaCheckBox;
    private final IntegerSpinner downloadsQuotaSpinner;
    private final JLabel downloadsQuotaLabel;
    private final IntegerSpinner downloadsPeriodSpinner;
    private final JLabel downloadsPeriodLabel;
    private final JCheckBox transfersQuotaCheckBox;
    private final IntegerSpinner transfersQuotaSpinner;
    private final JLabel transfersQuotaLabel;
    private final IntegerSpinner transfersPeriodSpinner;
    private final JLabel transfersPeriodLabel;
    private final JLabel uploadsHeaderLabel;
    private final LabelField uploadsQuotaField;
    private final JLabel downloadsHeaderLabel;
    private final LabelField downloadsQuotaField;
    private final JLabel transfersHeaderLabel;
    private final LabelField transfersQuotaField;
    private final JCheckBox adminCheckBox;
    private final JCheckBox manageNonOwnedCheckBox;
    private final JCheckBox maxOwnedCheckBox;
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox groupAssignmentCheckBox;
    private final JCheckBox resourceMappingCheckBox;
    private final JCheckBox restrictDirCheckBox;
    private final JTextField restrictDirField;
    private final JCheckBox shareQuotasCheckBox;
    private final JCheckBox phoneAuthAdminCheckBox;
    private final JButton browseButton;
    private final JTabbedPane tabbedPane;

    /**
     * The account is asserted non-null. The owners, groups and keys arrays and transferQuota are
     * dereferenced without checks, so they must be non-null as well. Layout runs before populate,
     * so the controls exist and are labelled before they receive values.
     */
    public AccountEditPanel(EventContext context, String loginName, Account account, String[] owners, Group[] groups, String[] keys, String[] paths, AccountTransferQuota transferQuota) throws Throwable {

        super(context, new JPanel());
        Assert.notNull(account);

        this.account = account;

        usernameLabel = new JLabel();
        usernameField = new JTextField();
        
        loginLabel = new JLabel();
        loginField = new JTextField();
        // Uses this.context, the field set by the superclass constructor, not the parameter; the
        // two refer to the same context only if ContextPanel2 stores it unchanged.
        passwordPanel = new LoginAction(this.context, loginName, account);
        ownerCheckBox = new JCheckBox();
        ownerComboBox = new JComboBox(owners);

        // The controller object is not stored; only its construction matters here.
        new EnablingController(ownerCheckBox, ownerComboBox);
        
        // With no owners to choose from, both owner controls are turned off. populate's item-count
        // check then leaves the box unchecked, so buildAccount stores an empty owner.
        if (owners.length == 0) {
            
        	ownerCheckBox.setSelected(false);
            ownerCheckBox.setEnabled(false);
            ownerComboBox.setEnabled(false);
        }
        
        expirationCheckBox = new JCheckBox();
        // Starts at the current time with no lower or upper bound, and steps by one day per
        // spinner click.
        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        // dateFormat is a static field filled in the static block, which runs when the class
        // initializes and so before this constructor.
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, dateFormat));
        groupCheckBox = new JCheckBox();
        groupComboBox = new JComboBox(groups);
        
        if (groups.length == 0) {
            
        	groupCheckBox.setSelected(false);
            groupCheckBox.setEnabled(false);
            groupComboBox.setEnabled(false);
        }
        
        keysLabel = new JLabel();
        keysList = new SelectableList(keys, false);
        new SelectableListListener(keysList);
        enabledCheckBox = new JCheckBox();
        securedCheckBox = new JCheckBox();
        passwordChangeCheckBox = new JCheckBox();
        emailTransferCheckBox = new JCheckBox();
        phoneAuthCheckBox = new JCheckBox();
        ignoreAgingCheckBox = new JCheckBox();
        emailLabel = new JLabel();
        emailField = new JTextField();
        phoneLabel = new JLabel();
        phoneCodeField = new JTextField(4);
        phoneNumberField = new JTextField(11);
        extensionLabel = new JLabel();
        extensionField = new JTextField(7);
        // The presenter gets the caller's path list together with the shared path variables for
        // the resource view.
        filesPanel = new VirtualFilesPanel(new VirtualFilesViewPresenter(paths, Variables.PATH_VARIABLES));
        tabbedPane = new JTabbedPane();

        // Secure mode is read once here. Each of the three quota groups below is disabled in the
        // same way when the mode is off.
        ConfigurationCache cache = ConfigurationCache.getInstance(this.context);
        uploadsQuotaCheckBox = new JCheckBox();
        uploadsQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsQuotaLabel = new JLabel();
        uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsPeriodLabel = new JLabel();

        new EnablingController(uploadsQuotaCheckBox, uploadsQuotaSpinner, uploadsPeriodSpinner);

        // Disabled quota controls still receive values in populate, and buildAccount reads
        // isSelected without checking whether the control is enabled.
        if (!cache.isSecureMode()) {
            
        	uploadsQuotaCheckBox.setEnabled(false);
            uploadsQuotaSpinner.setEnabled(false);
            uploadsPeriodSpinner.setEnabled(false);
        }
        
        downloadsQuotaCheckBox = new JCheckBox();
        downloadsQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsQuotaLabel = new JLabel();
        downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsPeriodLabel = new JLabel();

        new EnablingController(downloadsQuotaCheckBox, downloadsQuotaSpinner, downloadsPeriodSpinner);
        
        if (!cache.isSecureMode()) {
            
        	downloadsQuotaCheckBox.setEnabled(false);
            downloadsQuotaSpinner.setEnabled(false);
            downloadsPeriodSpinner.setEnabled(false);
        }
        
        transfersQuotaCheckBox = new JCheckBox();
        transfersQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersQuotaLabel = new JLabel();
        transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersPeriodLabel = new JLabel();

        new EnablingController(transfersQuotaCheckBox, transfersQuotaSpinner, transfersPeriodSpinner);

        if (!cache.isSecureMode()) {
            
        	transfersQuotaCheckBox.setEnabled(false);
            transfersQuotaSpinner.setEnabled(false);
            transfersPeriodSpinner.setEnabled(false);
        }

        // Relates the upload and download quota boxes to the combined transfers box. The
        // controller is not kept, as with the enabling controllers.
        new BoxController(new JCheckBox[]{uploadsQuotaCheckBox, downloadsQuotaCheckBox}, new JCheckBox[]{transfersQuotaCheckBox});

        uploadsHeaderLabel = new JLabel();
        // The read-only summaries show the quota state the server reports for this account,
        // separate from the editable limits below them.
        uploadsQuotaField = new LabelField(describeQuota(transferQuota.getUploadsQuota()));
        downloadsHeaderLabel = new JLabel();
        downloadsQuotaField = new LabelField(describeQuota(transferQuota.getDownloadsQuota()));
        transfersHeaderLabel = new JLabel();
        transfersQuotaField = new LabelField(describeQuota(transferQuota.getTransfersQuota()));

        adminCheckBox = new JCheckBox();
        manageNonOwnedCheckBox = new JCheckBox();
        maxOwnedCheckBox = new JCheckBox();
        maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        groupAssignmentCheckBox = new JCheckBox();
        resourceMappingCheckBox = new JCheckBox();
        restrictDirCheckBox = new JCheckBox();
        restrictDirField = new JTextField();
        // The button text comes from one string entry and its mnemonic from the first character of
        // another. The action is bound to restrictDirField, so a directory picked in the chooser
        // is meant to land there.
        browseButton = new JButton(new BrowseFileAction(new StringResource(this.context, strings[6]).toString(), new StringResource(this.context, strings[5]).toString().charAt(0), createFileChooser(), restrictDirField));
        shareQuotasCheckBox = new JCheckBox();
        phoneAuthAdminCheckBox = new JCheckBox();

        // applyLabels runs inside buildLayout and uses header and toString, so the superclass must
        // have created header by this point.
        buildLayout();
        // Values are loaded after the enabling controllers exist, so selecting a box here goes
        // through the same path as a user click.
        populate(groups);
    }

    
    /**
     * Returns a new Account built from the source account and then overwritten with every field
     * the form shows. The source account is never modified here. Fields the form does not show
     * keep whatever new Account(account) carried over.
     */
    public Account buildAccount() {
        
        Account built = new Account(account);
        built.setUsername(usernameField.getText());
        
        // A null result means no new password was entered; setPassword is then skipped and the
        // carried-over password stays.
        char[] password = passwordPanel.getPassword();
        
        if (password != null) {
            
        	built.setPassword(password);
        }
        
        built.setResources(filesPanel.getFiles());
        // An unchecked owner box yields an empty string, not null, unlike the group and expiration
        // fields below.
        built.setOwner(ownerCheckBox.isSelected() ? (String) ownerComboBox.getSelectedItem() : "");
        built.setExpirationDate(expirationCheckBox.isSelected() ? (Date) expirationSpinner.getValue() : null);
        
        // The index check covers a checked box whose combo has no selection, for example when
        // populate found no group matching the stored name. Without it the cast and getName would
        // run on a null item.
        if (groupCheckBox.isSelected() && (groupComboBox.getSelectedIndex() != -1)) {
            
        	built.setGroupName(((Group) groupComboBox.getSelectedItem()).getName());

        } else {
            
        	built.setGroupName(null);
        }
        
        // Each selected item is cast to String; this holds because keysList was built from the
        // String[] keys.
        built.setBindedKeys(toStringArray(keysList.getSelected()));
        built.setSecured(securedCheckBox.isSelected());
        built.setEnabled(enabledCheckBox.isSelected());
        built.setPasswordChangingAllowed(passwordChangeCheckBox.isSelected());
        built.setEmailFileTransferAllowed(emailTransferCheckBox.isSelected());
        built.setEmailAddress(emailField.getText());
        built.setUsePhoneAuthentication(phoneAuthCheckBox.isSelected());
        built.setIgnorePasswordAgingRules(ignoreAgingCheckBox.isSelected());
        
        // A phone is stored only when both the code and the number pass isValidString. The
        // extension is copied as typed and may be empty. Example: code "44" with an empty number
        // gives a null phone.
        if (StringTools.isValidString(phoneCodeField.getText()) && StringTools.isValidString(phoneNumberField.getText())) {
            
        	built.setPhone(new Phone(phoneCodeField.getText(), phoneNumberField.getText(), extensionField.getText()));

        } else {
            
        	built.setPhone(null);
        }
        
        // Each quota box that is checked produces a Quota from its two spinners; an unchecked box
        // stores null, meaning no limit of that kind is set on the account.
        built.setUploadsQuota(uploadsQuotaCheckBox.isSelected() ? createQuota(uploadsQuotaSpinner.getLongValue(), uploadsPeriodSpinner.getLongValue()) : null);
        built.setDownloadsQuota(downloadsQuotaCheckBox.isSelected() ? createQuota(downloadsQuotaSpinner.getLongValue(), downloadsPeriodSpinner.getLongValue()) : null);
        built.setTransfersQuota(transfersQuotaCheckBox.isSelected() ? createQuota(transfersQuotaSpinner.getLongValue(), transfersPeriodSpinner.getLongValue()) : null);

        // With the admin box unchecked the whole administration block is dropped, whatever the
        // subordinate boxes show.
        if (adminCheckBox.isSelected()) {
            
        	DomainAdministration administration = new DomainAdministration();
            administration.setManageNonOwned(manageNonOwnedCheckBox.isSelected());
            // Unchecked stores null. Checked boxes the spinner's int, which the spinner limits to
            // 1 through 1000.
            administration.setMaxOwnedCount(maxOwnedCheckBox.isSelected() ? Integer.valueOf(maxOwnedSpinner.getIntValue()) : null);
            administration.setAllowGroupAssignment(groupAssignmentCheckBox.isSelected());
            administration.setAllowResourceMapping(resourceMappingCheckBox.isSelected());
            // The directory text is taken as typed; it is not checked against the file system
            // here.
            administration.setRestrictDir(restrictDirCheckBox.isSelected() ? restrictDirField.getText() : null);
            administration.setShareQuotas(shareQuotasCheckBox.isSelected());
            administration.setAllowSetPhoneAuth(phoneAuthAdminCheckBox.isSelected());

            built.setAdministration(administration);

        } else {
            
        	built.setAdministration(null);
        }

        return built;
    }

    
    /**
     * Returns true unconditionally, so callers get no validation from this panel.
     */
    public boolean isCorrect() {
        
    	return true;
    }

    @Override
    public String toString() {
        
    	// Also used by applyLabels as the header title.
    	return new StringResource(context, strings[52]).toString();
    }
    
    /**
     * Converts the spinner units into the units Quota stores. Example: 500 MB and 7 days give 500
     * * 1,048,576 = 524,288,000 bytes and 7 * 86,400,000 = 604,800,000 ms.
     */
    private Quota createQuota(long megabytes, long days) {
        
    	// days is a long, so the millisecond product is computed in long and does not overflow for
    	// the spinner's 1000-day maximum (86,400,000,000 ms).
    	return new Quota(megabytes * bytesPerMegabyte, days * 24 * 60 * 60 * 1000);
    }

    /**
     * Null means the server reports no quota of this kind and gives a fixed message. Otherwise the
     * message is formatted with the transferred bytes and the quota value, both passed through
     * ByteFormat.
     */
    private String describeQuota(TransferQuota quota) {
        
    	if (quota != null) {
            
        	// The argument order, transferred first and limit second, must match the placeholders
        	// in the message resource.
        	Object[] args = new Object[]{ByteFormat.format(quota.getTransferredBytes()), ByteFormat.format(quota.getValue())};
            return new StringResource(context, strings[41]).toString(args);
        }
        return new StringResource(context, strings[40]).toString();
    }

    /**
     * Each of the three quota groups reuses the same two unit labels, entries 20 and 13. Only the
     * check boxes and headers differ between uploads, downloads and transfers.
     */
    private void applyLabels() {
        
    	usernameLabel.setText(new StringResource(context, strings[31]).toString());
        loginLabel.setText(new StringResource(context, strings[8]).toString());
        ownerCheckBox.setText(new StringResource(context, strings[36]).toString());
        expirationCheckBox.setText(new StringResource(context, strings[16]).toString());
        groupCheckBox.setText(new StringResource(context, strings[9]).toString());
        keysLabel.setText(new StringResource(context, strings[25]).toString());
        enabledCheckBox.setText(new StringResource(context, strings[30]).toString());
        securedCheckBox.setText(new StringResource(context, strings[34]).toString());
        passwordChangeCheckBox.setText(new StringResource(context, strings[18]).toString());
        emailTransferCheckBox.setText(new StringResource(context, strings[28]).toString());
        phoneAuthCheckBox.setText(new StringResource(context, strings[12]).toString());
        ignoreAgingCheckBox.setText(new StringResource(context, strings[15]).toString());
        emailLabel.setText(new StringResource(context, strings[17]).toString());
        phoneLabel.setText(new StringResource(context, strings[29]).toString());
        extensionLabel.setText(new StringResource(context, strings[33]).toString());
        uploadsQuotaCheckBox.setText(new StringResource(context, strings[27]).toString());
        uploadsQuotaLabel.setText(new StringResource(context, strings[20]).toString());
        uploadsPeriodLabel.setText(new StringResource(context, strings[13]).toString());
        downloadsQuotaCheckBox.setText(new StringResource(context, strings[10]).toString());
        downloadsQuotaLabel.setText(new StringResource(context, strings[20]).toString());
        downloadsPeriodLabel.setText(new StringResource(context, strings[13]).toString());
        transfersQuotaCheckBox.setText(new StringResource(context, strings[23]).toString());
        transfersQuotaLabel.setText(new StringResource(context, strings[20]).toString());
        transfersPeriodLabel.setText(new StringResource(context, strings[13]).toString());
        uploadsHeaderLabel.setText(new StringResource(context, strings[19]).toString());
        downloadsHeaderLabel.setText(new StringResource(context, strings[14]).toString());
        transfersHeaderLabel.setText(new StringResource(context, strings[7]).toString());
        adminCheckBox.setText(new StringResource(context, strings[24]).toString());
        manageNonOwnedCheckBox.setText(new StringResource(context, strings[26]).toString());
        maxOwnedCheckBox.setText(new StringResource(context, strings[32]).toString());
        groupAssignmentCheckBox.setText(new StringResource(context, strings[22]).toString());
        resourceMappingCheckBox.setText(new StringResource(context, strings[35]).toString());
        restrictDirCheckBox.setText(new StringResource(context, strings[37]).toString());
        shareQuotasCheckBox.setText(new StringResource(context, strings[21]).toString());
        phoneAuthAdminCheckBox.setText(new StringResource(context, strings[38]).toString());

        // toString() is this panel's own title, so the header shows the same text that callers get
        // from toString.
        header.addContentLabel(toString(), new StringResource(context, strings[11]).toString());
    }

    /**
     * Restricted to directories because the result fills the restrict-directory field.
     */
    private JFileChooser createFileChooser() {
        
    	JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, strings[39]).toString());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        return chooser;
    }

    /**
     * Adds the four tabs in a fixed order (account, files, quotas, domain) and sets the labels
     * only after all controls are placed.
     */
    private void buildLayout() {
        
    	// The login is shown but cannot be edited. buildAccount never reads loginField, so the
    	// login always comes from the source account.
    	loginField.setEditable(false);
        body.setLayout(new BorderLayout());
        
        tabbedPane.addTab(new StringResource(context, strings[44]).toString(), createAccountTab());
        tabbedPane.addTab(new StringResource(context, strings[45]).toString(), filesPanel);
        tabbedPane.addTab(new StringResource(context, strings[46]).toString(), createQuotaTab());
        tabbedPane.addTab(new StringResource(context, strings[43]).toString(), createDomainTab());
        // The same string entry serves as the BorderLayout constraint here and in the account
        // tab's wrapper.
        body.add(tabbedPane, strings[42]);

        applyLabels();
    }

    /**
     * Wires the group and expiration enabling here rather than in the constructor. It must run
     * before populate sets those boxes.
     */
    private JPanel createAccountTab() {
        
    	new EnablingController(groupCheckBox, groupComboBox);
        new EnablingController(expirationCheckBox, expirationSpinner);

        // The three MigLayout arguments are the layout, column and row constraints, taken from the
        // string table. The per-component constraints below decide where each row wraps.
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[59], strings[0]));

        panel.add(usernameLabel);
        panel.add(usernameField, strings[54]);
        panel.add(loginLabel);
        panel.add(loginField, strings[58]);
        panel.add(new JButton(passwordPanel), strings[4]);
        panel.add(ownerCheckBox);
        panel.add(ownerComboBox, strings[4]);
        panel.add(keysLabel, strings[56]);
        panel.add(new JScrollPane(keysList), strings[57]);
        panel.add(emailLabel);
        panel.add(emailField, strings[54]);
        panel.add(phoneLabel);
        panel.add(phoneCodeField, strings[3]);
        panel.add(phoneNumberField);
        panel.add(extensionLabel);
        panel.add(extensionField, strings[4]);
        panel.add(groupCheckBox);
        panel.add(groupComboBox, strings[4]);
        panel.add(expirationCheckBox);
        panel.add(expirationSpinner, strings[4]);
        panel.add(enabledCheckBox, strings[53]);
        panel.add(passwordChangeCheckBox);
        panel.add(phoneAuthCheckBox, strings[4]);
        panel.add(securedCheckBox, strings[55]);
        panel.add(emailTransferCheckBox, strings[4]);
        panel.add(ignoreAgingCheckBox, strings[4]);

        panel.setBorder(UITools.createRecommendedBorder());

        // The form panel is wrapped in a scroll pane so a long account form stays reachable in a
        // small window.
        JPanel wrapper = new JPanel(new BorderLayout(0,0));
        wrapper.add(new JScrollPane(panel), strings[42]);
        wrapper.setBorder(UITools.createRecommendedBorder());
        
        return wrapper;
    }

    /**
     * Header rows for the three server-reported summaries come first, then one row per editable
     * quota: check box, amount spinner, unit label, period spinner and period label.
     */
    private JPanel createQuotaTab() {
        
    	JPanel panel = new JPanel(new MigLayout(strings[1], strings[2], strings[0]));
                                                         
        panel.add(uploadsHeaderLabel);
        panel.add(uploadsQuotaField, strings[4]);
        panel.add(downloadsHeaderLabel);
        panel.add(downloadsQuotaField, strings[4]);
        panel.add(transfersHeaderLabel);
        panel.add(transfersQuotaField, strings[4]);

        panel.add(uploadsQuotaCheckBox);
        panel.add(uploadsQuotaSpinner, strings[3]);
        panel.add(uploadsQuotaLabel);
        panel.add(uploadsPeriodSpinner);
        panel.add(uploadsPeriodLabel, strings[4]);
        panel.add(downloadsQuotaCheckBox);
        panel.add(downloadsQuotaSpinner, strings[3]);
        panel.add(downloadsQuotaLabel);
        panel.add(downloadsPeriodSpinner);
        panel.add(downloadsPeriodLabel, strings[4]);
        panel.add(transfersQuotaCheckBox);
        panel.add(transfersQuotaSpinner, strings[3]);
        panel.add(transfersQuotaLabel);
        panel.add(transfersPeriodSpinner);
        panel.add(transfersPeriodLabel);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * Builds the administration tab. The admin box gates every other box in it, and the max-owned
     * and restrict-directory boxes each gate their own inputs in turn.
     */
    private JPanel createDomainTab() {
        
    	new EnablingController(maxOwnedCheckBox, maxOwnedSpinner);
        new EnablingController(restrictDirCheckBox, restrictDirField, browseButton);
        // Because the subordinate boxes are controlled through adminCheckBox, clearing it disables
        // them, while buildAccount still ignores them whenever it is cleared.
        new EnablingController(adminCheckBox, manageNonOwnedCheckBox, maxOwnedCheckBox, groupAssignmentCheckBox, resourceMappingCheckBox, restrictDirCheckBox, shareQuotasCheckBox, phoneAuthAdminCheckBox);
        // The listener receives the panel itself and can reach fillRestrictDirOf, which is
        // package-visible.
        adminCheckBox.addItemListener(new OwnerSelectionListener(this));

        JPanel panel = new JPanel(new MigLayout(strings[1], strings[48], strings[0]));
                                                                      
        panel.add(adminCheckBox, strings[51]);
        panel.add(manageNonOwnedCheckBox, strings[51]);
        panel.add(maxOwnedCheckBox, strings[49]);
        panel.add(maxOwnedSpinner, strings[4]);
        panel.add(groupAssignmentCheckBox, strings[51]);
        panel.add(resourceMappingCheckBox, strings[51]);
        panel.add(restrictDirCheckBox, strings[50]);
        panel.add(restrictDirField, strings[47]);
        panel.add(browseButton, strings[4]);
        panel.add(shareQuotasCheckBox, strings[51]);
        panel.add(phoneAuthAdminCheckBox, strings[51]);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * Copies the source account into the controls. It must run after the layout is built, because
     * the spinners and combos already exist and their controllers are registered.
     */
    private void populate(Group[] groups) {
        
    	usernameField.setText(account.getUsername());
        loginField.setText(account.getLogin());
        
        // The owner box is checked only when the account has a valid owner and the combo has
        // entries. The stored owner is then selected by value; an owner missing from the list
        // leaves the combo's selection as Swing handles an unknown item.
        if (StringTools.isValidString(account.getOwner()) && (ownerComboBox.getItemCount() > 0)) {
            
        	ownerCheckBox.setSelected(true);
            ownerComboBox.setSelectedItem(account.getOwner());

        } else {
            
        	ownerCheckBox.setSelected(false);
        }
        
        if (account.getExpirationDate() != null) {
            
        	expirationCheckBox.setSelected(true);
            expirationSpinner.setValue(account.getExpirationDate());

        } else {
            
        	expirationCheckBox.setSelected(false);
        }
        
        // The group box follows only whether a name is stored, even if no group in the list
        // matches it; buildAccount's index check covers that case.
        groupCheckBox.setSelected(account.getGroupName() != null);
        // findGroup returns null when nothing matches, clearing the combo selection.
        groupComboBox.setSelectedItem(findGroup(account.getGroupName(), groups));

        String[] bindedKeys = account.getBindedKeys();
        // A null key list is turned into an empty selection so that setSelected is never given
        // null.
        keysList.setSelected(bindedKeys != null ? bindedKeys : new Object[0]);
        enabledCheckBox.setSelected(account.isEnabled());
        securedCheckBox.setSelected(account.isSecured());
        passwordChangeCheckBox.setSelected(account.getPasswordChangingAllowed());
        emailTransferCheckBox.setSelected(account.isEmailFileTransferAllowed());
        phoneAuthCheckBox.setSelected(account.isUsePhoneAuthentication());
        ignoreAgingCheckBox.setSelected(account.isIgnorePasswordAgingRules());
        emailField.setText(account.getEmailAddress());
        // Each phone field falls back to an empty string when no phone is stored, so
        // buildAccount's validity check then yields a null phone again.
        phoneCodeField.setText(account.getPhone() != null ? account.getPhone().getCode() : "");
        phoneNumberField.setText(account.getPhone() != null ? account.getPhone().getNumber() : "");
        extensionField.setText(account.getPhone() != null ? account.getPhone().getExtension() : "");
        filesPanel.setFiles(account.getResources());

        // When a quota is absent the box is cleared, and the spinners are still preset to 1000 MB
        // and 1 day as starting values for the user.
        uploadsQuotaCheckBox.setSelected(account.getUploadsQuota() != null);
        // Integer division truncates to whole megabytes. Example: 1,572,864 bytes shows as 1, and
        // saving writes back 1,048,576.
        uploadsQuotaSpinner.setLongValue(account.getUploadsQuota() != null ? account.getUploadsQuota().getBytes() / bytesPerMegabyte : 1000);
        // The divisor 86,400,000 fits in an int, and the division truncates to whole days.
        // Example: 129,600,000 ms (36 hours) shows as 1.
        uploadsPeriodSpinner.setLongValue(account.getUploadsQuota() != null ? account.getUploadsQuota().getResetPeriod() / (24 * 60 * 60 * 1000) : 1);
        downloadsQuotaCheckBox.setSelected(account.getDownloadsQuota() != null);
        downloadsQuotaSpinner.setLongValue(account.getDownloadsQuota() != null ? account.getDownloadsQuota().getBytes() / bytesPerMegabyte : 1000);
        downloadsPeriodSpinner.setLongValue(account.getDownloadsQuota() != null ? account.getDownloadsQuota().getResetPeriod() / (24 * 60 * 60 * 1000) : 1);
        transfersQuotaCheckBox.setSelected(account.getTransfersQuota() != null);
        transfersQuotaSpinner.setLongValue(account.getTransfersQuota() != null ? account.getTransfersQuota().getBytes() / bytesPerMegabyte : 1000);
        transfersPeriodSpinner.setLongValue(account.getTransfersQuota() != null ? account.getTransfersQuota().getResetPeriod() / (24 * 60 * 60 * 1000) : 1);

        // A null administration clears the admin box and leaves the subordinate controls at their
        // default values.
        DomainAdministration administration = account.getAdministration();
        
        if (administration != null) {
            
        	adminCheckBox.setSelected(true);
            manageNonOwnedCheckBox.setSelected(administration.isManageNonOwned());
            
            if (administration.getMaxOwnedCount() != null) {
                
            	maxOwnedCheckBox.setSelected(true);
                maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount().intValue());

            } else {
                
            	maxOwnedCheckBox.setSelected(false);
            }
            
            groupAssignmentCheckBox.setSelected(administration.isAllowGroupAssignment());
            resourceMappingCheckBox.setSelected(administration.isAllowResourceMapping());
            
            if (administration.getRestrictDir() != null) {
                
            	restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(administration.getRestrictDir());
                
            } else {
                
            	restrictDirCheckBox.setSelected(false);
            }
            
            shareQuotasCheckBox.setSelected(administration.isShareQuotas());
            phoneAuthAdminCheckBox.setSelected(administration.isAllowSetPhoneAuth());

        } else {
         
        	adminCheckBox.setSelected(false);
        }

    }

    /**
     * Returns the first group whose name equals groupName, or null. A null groupName matches
     * nothing, because equals(null) is false.
     */
    private Object findGroup(String groupName, Group[] groups) {
        
    	for (Group group : groups) {
         
        	// Calls getName on each group, so every entry and every group name must be non-null.
        	if (group.getName().equals(groupName)) {
             
        		return group;
            }
        }
    	
        return null;
    }

    /**
     * Copies the items one by one with a cast, so a non-String item would throw
     * ClassCastException. An empty input gives an empty array.
     */
    private String[] toStringArray(Object[] objects) {
        
    	String[] result = new String[objects.length];
        
        for (int i = 0; i < result.length; i++) {
         
        	result[i] = (String) objects[i];
        }
        
        return result;
    }

    /**
     * Prefills the restrict directory only when the field is empty, so a value the user typed or
     * one loaded by populate is never overwritten.
     */
    private void fillRestrictDirIfEmpty() {
        
    	// When no local resource exists, both the field and the box are left as they were.
    	if (restrictDirField.getText().length() == 0) {
            
        	String path = findLocalRealPath(account);
            
            if (path != null) {
                
            	restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(path);
            }
        }
    }

    // Real path of the first local resource, preferring the one mapped to the root path.
    private String findLocalRealPath(Account account) {
        
    	// Reads the source account's resources, not the descriptors currently shown in the files
    	// tab.
    	List resources = Arrays.asList(account.getResources());
        VirtualLocalFileDescriptor descriptor = null;
        
        // Example: for [remote, local "/a", local "/"] the first local entry is kept and then
        // replaced by the root one, and the loop stops there. For [local "/a", local "/b"] the
        // first local entry stays.
        for (VirtualFileDescriptor resource : (List<VirtualFileDescriptor>) resources) {
            
        	if (!(resource instanceof VirtualLocalFileDescriptor)) {
                
        		continue;
            }
            
        	// Remembers the first local descriptor as the fallback in case no local one is mapped
        	// to the root.
        	if (descriptor == null) {
                
        		descriptor = (VirtualLocalFileDescriptor) resource;
            }
            
        	// A root match takes priority over any earlier local descriptor and ends the search.
        	if (PathUtils.isRoot(resource.getPath())) {
                
        		descriptor = (VirtualLocalFileDescriptor) resource;
                break;
            }
        }
        
        // An empty resource array, or one with no local descriptors, yields null.
        return descriptor != null ? descriptor.getRealPath() : null;
    }

    /**
     * Package-level entry point that forwards to the private prefill method, for code outside this
     * class that holds only a panel reference.
     */
    static void fillRestrictDirOf(AccountEditPanel panel) {
        
    	panel.fillRestrictDirIfEmpty();
    }

    /**
     * XORs each char in place with a key that cycles through five constants by position (i % 5),
     * then interns the result. The passed array is modified, so callers pass a fresh array from
     * xorChars.
     */
    private static String decodeString(char[] chars) {
        
    	for (int i = 0, len = chars.length; i < len; i++) {
         
        	char[] aChars;
            int i1;

            // Only the position selects the key, so the same input always produces the same
            // output.
            switch (i % 5) {
             
        	case 0:
                 
        		i1 = 17;
                 break;
            case 1:
             
            	// 'P'
                 i1 = 80;
                 break;
            case 2:
             
            	i1 = 21;
                 break;
            case 3:
             
            	// '\002'
                 i1 = 2;
                 break;
            default:
             
            	// 'p'
                 i1 = 112;
            }

            aChars = chars;
            aChars[i] ^= (char) i1;;
        }
        
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
    
    /**
     * Pattern for the expiration spinner's DateEditor, read in the constructor.
     */
    private static final String dateFormat;
    /**
     * Sixty entries indexed by number. They serve as resource keys for StringResource and as
     * layout constraint strings, so changing an index changes which text or constraint a control
     * gets.
     */
    private static final String strings[];
    
    static {
        
    	int i = -1;
        String as[] = new String[60];
        // Every entry goes through xorChars and then decodeString.
        dateFormat = decodeString(xorChars(""));
        as[i = 0] = decodeString(xorChars(""));
        as[i = 1] = decodeString(xorChars(""));
        as[i = 2] = decodeString(xorChars(""));
        as[i = 3] = decodeString(xorChars(""));
        as[i = 4] = decodeString(xorChars(""));
        as[i = 5] = decodeString(xorChars(""));
        as[i = 6] = decodeString(xorChars(""));
        as[i = 7] = decodeString(xorChars(""));
        as[i = 8] = decodeString(xorChars(""));
        as[i = 9] = decodeString(xorChars(""));
        as[i = 10] = decodeString(xorChars(""));
        as[i = 11] = decodeString(xorChars(""));
        as[i = 12] = decodeString(xorChars(""));
        as[i = 13] = decodeString(xorChars(""));
        as[i = 14] = decodeString(xorChars(""));
        as[i = 15] = decodeString(xorChars(""));
        as[i = 16] = decodeString(xorChars(""));
        as[i = 17] = decodeString(xorChars(""));
        as[i = 18] = decodeString(xorChars(""));
        as[i = 19] = decodeString(xorChars(""));
        as[i = 20] = decodeString(xorChars(""));
        as[i = 21] = decodeString(xorChars(""));
        as[i = 22] = decodeString(xorChars(""));
        as[i = 23] = decodeString(xorChars(""));
        as[i = 24] = decodeString(xorChars(""));
        as[i = 25] = decodeString(xorChars(""));
        as[i = 26] = decodeString(xorChars(""));
        as[i = 27] = decodeString(xorChars(""));
        as[i = 28] = decodeString(xorChars(""));
        as[i = 29] = decodeString(xorChars(""));
        as[i = 30] = decodeString(xorChars(""));
        as[i = 31] = decodeString(xorChars(""));
        as[i = 32] = decodeString(xorChars(""));
        as[i = 33] = decodeString(xorChars(""));
        as[i = 34] = decodeString(xorChars(""));
        as[i = 35] = decodeString(xorChars(""));
        as[i = 36] = decodeString(xorChars(""));
        as[i = 37] = decodeString(xorChars(""));
        as[i = 38] = decodeString(xorChars(""));
        as[i = 39] = decodeString(xorChars(""));
        as[i = 40] = decodeString(xorChars(""));
        as[i = 41] = decodeString(xorChars(""));
        as[i = 42] = decodeString(xorChars(""));
        as[i = 43] = decodeString(xorChars(""));
        as[i = 44] = decodeString(xorChars(""));
        as[i = 45] = decodeString(xorChars(""));
        as[i = 46] = decodeString(xorChars(""));
        as[i = 47] = decodeString(xorChars(""));
        as[i = 48] = decodeString(xorChars(""));
        as[i = 49] = decodeString(xorChars(""));
        as[i = 50] = decodeString(xorChars(""));
        as[i = 51] = decodeString(xorChars(""));
        as[i = 52] = decodeString(xorChars(""));
        as[i = 53] = decodeString(xorChars(""));
        as[i = 54] = decodeString(xorChars(""));
        as[i = 55] = decodeString(xorChars(""));
        as[i = 56] = decodeString(xorChars(""));
        as[i = 57] = decodeString(xorChars(""));
        as[i = 58] = decodeString(xorChars(""));
        String s = decodeString(xorChars(""));
        as[i = 59] = s;
        // The array is published only after all sixty slots are filled.
        strings = as;
    }

    /**
     * Returns the string's characters as a new array for decodeString to modify.
     */
    private static char[] xorChars(String string) {
        
    	char chars[] = string.toCharArray();
        
        // A one-character string gets an extra XOR with 0x70 before the position-based pass in
        // decodeString.
        if (chars.length == 1) {
            
        	int i = 0;
            chars[i] ^= 0x70;
        }
        
        return chars;
    }
}
