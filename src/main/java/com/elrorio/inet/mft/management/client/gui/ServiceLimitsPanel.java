/*
 * Swing panel that edits eleven optional service limits of a domain: connection counts,
 * per-session counts, file sizes, size-per-period quotas and account and IP authorization rules.
 * The constructor looks up each limit's descriptor in the domain, builds a check box with spinners
 * and labels for it, lays them out, then calls refreshControls to copy the descriptor values into
 * the controls. Data flows back the other way through buildServiceDescriptors, which returns fresh
 * descriptors, and through updateDescriptors, which replaces the stored ones. Only ticked check
 * boxes yield descriptors, and an unticked one stands for an absent limit. Megabytes, days and
 * minutes shown in the spinners become bytes and milliseconds in the descriptors.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

/**
 * Each limit is kept in two forms: a descriptor field holding the stored state, and a check box
 * with spinners holding the state being edited. refreshControls and updateDescriptors copy between
 * them.
 */
public final class ServiceLimitsPanel extends NamedItem {

    /**
     * Resource keys for the texts set in initTexts. Each one is produced by xorDecode when the
     * class is initialised.
     */
    private static final String sessionDownloadsText = xorDecode(toXorChars(""));
    private static final String transfersText = xorDecode(toXorChars(""));
    private static final String attemptsText = xorDecode(toXorChars(""));
    private static final String accountAuthText = xorDecode(toXorChars(""));
    private static final String concurrentConnectionsText = xorDecode(toXorChars(""));
    private static final String ipConnectionsText = xorDecode(toXorChars(""));
    private static final String uploadsText = xorDecode(toXorChars(""));
    private static final String fileDownloadSizeText = xorDecode(toXorChars(""));
    private static final String fileUploadSizeText = xorDecode(toXorChars(""));
    private static final String downloadsText = xorDecode(toXorChars(""));
    private static final String sizeUnitText = xorDecode(toXorChars(""));
    private static final String ipAuthText = xorDecode(toXorChars(""));
    private static final String periodUnitText = xorDecode(toXorChars(""));
    private static final String sessionUploadsText = xorDecode(toXorChars(""));
    private static final String restoringText = xorDecode(toXorChars(""));
    /**
     * Shared string constants, used by index. Entries 0 and 3 are the column and row constraints
     * of the settings layout. Entries 1, 2 and 4 are component constraints in that layout, and 5
     * is the constraint for the button panel. Entry 6 is the display name, entry 7 the timeout
     * label key, and entry 8 the file size unit key.
     */
    private static final String[] encodedLabels = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    /**
     * One icon is loaded from a class-path resource when the class is initialised and shared by
     * every panel through getIcon.
     */
    private static final Icon panelIcon = new ImageIcon(ServiceLimitsPanel.class.getResource(xorDecode(toXorChars(""))), "");

    /**
     * Spinner sizes are in megabytes and descriptor sizes are in bytes, so this is 1,048,576
     * bytes. For example, 100 in a spinner becomes 104,857,600 bytes.
     */
    private static final int MEGABYTE = 1024 * 1024;

    /**
     * Stored state for each limit, filled from the domain in the constructor and replaced by
     * updateDescriptors. A null field means the limit is off, and refreshControls then clears the
     * matching check box.
     */
    private MaxConcurrentConnectionsServiceDescriptor concurrentConnectionsDescriptor;
    private MaxIPConnectionsServiceDescriptor ipConnectionsDescriptor;
    private MaxSessionDownloadsServiceDescriptor sessionDownloadsDescriptor;
    private MaxSessionUploadsServiceDescriptor sessionUploadsDescriptor;
    private MaxFileDownloadSizeServiceDescriptor fileDownloadSizeDescriptor;
    private MaxFileUploadSizeServiceDescriptor fileUploadSizeDescriptor;
    private MaxUploadsServiceDescriptor uploadsDescriptor;
    private MaxDownloadsServiceDescriptor downloadsDescriptor;
    private MaxTransfersServiceDescriptor transfersDescriptor;
    private AccountAuthorizationServiceDescriptor accountAuthorizationDescriptor;
    private IPAuthorizationServiceDescriptor ipAuthorizationDescriptor;

    /**
     * Edit controls, one group per limit, created in the constructor. Each check box decides
     * whether its group yields a descriptor. The spinners hold the numbers, in the display units
     * named by the labels beside them.
     */
    private final JCheckBox concurrentConnectionsCheckBox;
    private final IntegerSpinner concurrentConnectionsSpinner;

    private final JCheckBox ipConnectionsCheckBox;
    private final IntegerSpinner ipConnectionsSpinner;

    private final JCheckBox sessionDownloadsCheckBox;
    private final IntegerSpinner sessionDownloadsSpinner;

    private final JCheckBox sessionUploadsCheckBox;
    private final IntegerSpinner sessionUploadsSpinner;

    private final JCheckBox fileDownloadSizeCheckBox;
    private final IntegerSpinner fileDownloadSizeSpinner;
    private final JLabel fileDownloadUnitLabel;

    private final JCheckBox fileUploadSizeCheckBox;
    private final IntegerSpinner fileUploadSizeSpinner;
    private final JLabel fileUploadUnitLabel;

    private final JCheckBox uploadsCheckBox;
    private final IntegerSpinner uploadsSizeSpinner;
    private final JLabel uploadsSizeUnitLabel;
    private final IntegerSpinner uploadsPeriodSpinner;
    private final JLabel uploadsPeriodUnitLabel;

    private final JCheckBox downloadsCheckBox;
    private final IntegerSpinner downloadsSizeSpinner;
    private final JLabel downloadsSizeUnitLabel;
    private final IntegerSpinner downloadsPeriodSpinner;
    private final JLabel downloadsPeriodUnitLabel;

    private final JCheckBox transfersCheckBox;
    private final IntegerSpinner transfersSizeSpinner;
    private final JLabel transfersSizeUnitLabel;
    private final IntegerSpinner transfersPeriodSpinner;
    private final JLabel transfersPeriodUnitLabel;

    private final JCheckBox accountAuthCheckBox;
    private final IntegerSpinner accountAttemptsSpinner;
    private final JLabel accountAttemptsLabel;
    private final IntegerSpinner accountTimeoutSpinner;
    private final JLabel accountTimeoutLabel;
    private final IntegerSpinner accountRestoringSpinner;
    private final JLabel accountRestoringLabel;

    private final JCheckBox ipAuthCheckBox;
    private final IntegerSpinner ipAttemptsSpinner;
    private final JLabel ipAttemptsLabel;
    private final IntegerSpinner ipTimeoutSpinner;
    private final JLabel ipTimeoutLabel;
    private final IntegerSpinner ipRestoringSpinner;
    private final JLabel ipRestoringLabel;

    /**
     * Each action is shared by a button in the button panel and an item in the popup menu from
     * showMenu. Because both components are built from the same Action, they show the same text
     * and enabled state.
     */
    private final Action defaultsAction;
    private final Action clearAction;
    public static boolean syncFlag = false;


    /**
     * The steps must stay in this order. All controls are created first, because initTexts and
     * createSettingsPanel use every one of them. The actions must exist before createButtonPanel
     * builds buttons from them. refreshControls runs last so that it sets every spinner value the
     * controls will show.
     */
    public ServiceLimitsPanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        boolean syncState = syncFlag;
        // If the lookup yields null for a limit that the domain lacks, the cast still succeeds and
        // the field stays null, so refreshControls shows that limit as unticked.
        concurrentConnectionsDescriptor = (MaxConcurrentConnectionsServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxConcurrentConnectionsServiceDescriptor.class);
        concurrentConnectionsCheckBox = new JCheckBox();
        // Whatever value the spinner starts with is overwritten by refreshControls at the end of
        // the constructor, which sets every spinner on the panel.
        concurrentConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);

        // The controller is given the check box and the spinner of this row. The returned object
        // is not kept in a field.
        new EnablingController(concurrentConnectionsCheckBox, concurrentConnectionsSpinner);

        ipConnectionsDescriptor = (MaxIPConnectionsServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxIPConnectionsServiceDescriptor.class);
        ipConnectionsCheckBox = new JCheckBox();
        ipConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);

        new EnablingController(ipConnectionsCheckBox, ipConnectionsSpinner);

        sessionDownloadsDescriptor = (MaxSessionDownloadsServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxSessionDownloadsServiceDescriptor.class);
        sessionDownloadsCheckBox = new JCheckBox();
        sessionDownloadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);

        new EnablingController(sessionDownloadsCheckBox, sessionDownloadsSpinner);

        sessionUploadsDescriptor = (MaxSessionUploadsServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxSessionUploadsServiceDescriptor.class);
        sessionUploadsCheckBox = new JCheckBox();
        sessionUploadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);

        new EnablingController(sessionUploadsCheckBox, sessionUploadsSpinner);

        fileDownloadSizeDescriptor = (MaxFileDownloadSizeServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxFileDownloadSizeServiceDescriptor.class);
        fileDownloadSizeCheckBox = new JCheckBox();
        fileDownloadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        fileDownloadUnitLabel = new JLabel();

        new EnablingController(fileDownloadSizeCheckBox, fileDownloadSizeSpinner);

        fileUploadSizeDescriptor = (MaxFileUploadSizeServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxFileUploadSizeServiceDescriptor.class);
        fileUploadSizeCheckBox = new JCheckBox();
        fileUploadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        fileUploadUnitLabel = new JLabel();

        new EnablingController(fileUploadSizeCheckBox, fileUploadSizeSpinner);

        uploadsDescriptor = (MaxUploadsServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxUploadsServiceDescriptor.class);
        uploadsCheckBox = new JCheckBox();
        // The size-per-period groups take two spinners each: a size in megabytes and a period in
        // days. Both are passed to the row's EnablingController.
        uploadsSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsSizeUnitLabel = new JLabel();
        uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsPeriodUnitLabel = new JLabel();

        new EnablingController(uploadsCheckBox, uploadsSizeSpinner, uploadsPeriodSpinner);

        downloadsDescriptor = (MaxDownloadsServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxDownloadsServiceDescriptor.class);
        downloadsCheckBox = new JCheckBox();
        downloadsSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsSizeUnitLabel = new JLabel();
        downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsPeriodUnitLabel = new JLabel();

        new EnablingController(downloadsCheckBox, downloadsSizeSpinner, downloadsPeriodSpinner);

        transfersDescriptor = (MaxTransfersServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxTransfersServiceDescriptor.class);
        transfersCheckBox = new JCheckBox();
        transfersSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersSizeUnitLabel = new JLabel();
        transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersPeriodUnitLabel = new JLabel();

        new EnablingController(transfersCheckBox, transfersSizeSpinner, transfersPeriodSpinner);

        // The upload and download check boxes are passed as one group and the transfers check box
        // as another.
        new BoxController(
                new JCheckBox[]{uploadsCheckBox, downloadsCheckBox},
                new JCheckBox[]{transfersCheckBox});

        // The two authorization groups each have three spinners: attempts, a timeout and a
        // restoring time. The timeout and restoring values are in minutes in the controls and in
        // milliseconds in the descriptors.
        accountAuthorizationDescriptor = (AccountAuthorizationServiceDescriptor) domainDescriptor.findServiceDescriptor(AccountAuthorizationServiceDescriptor.class);
        accountAuthCheckBox = new JCheckBox();
        accountAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        accountAttemptsLabel = new JLabel();
        accountTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        accountTimeoutLabel = new JLabel();
        accountRestoringSpinner = new IntegerSpinner(0L, 1000L, 1L, 0L);
        accountRestoringLabel = new JLabel();

        new EnablingController(accountAuthCheckBox, accountAttemptsSpinner, accountTimeoutSpinner, accountRestoringSpinner);

        ipAuthorizationDescriptor = (IPAuthorizationServiceDescriptor) domainDescriptor.findServiceDescriptor(IPAuthorizationServiceDescriptor.class);
        ipAuthCheckBox = new JCheckBox();
        ipAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        ipAttemptsLabel = new JLabel();
        ipTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        ipTimeoutLabel = new JLabel();
        ipRestoringSpinner = new IntegerSpinner(0L, 1000L, 1L, 0L);
        ipRestoringLabel = new JLabel();

        new EnablingController(ipAuthCheckBox, ipAttemptsSpinner, ipTimeoutSpinner, ipRestoringSpinner);

        // Built before createButtonPanel and showMenu, which both turn these actions into
        // components. Each action gets the event context and this panel.
        defaultsAction = new ServiceUninstallAction(this.context, this);
        clearAction = new InvokeCommandAction(this.context, this);

        // The texts are set only after every check box and label above exists, because initTexts
        // writes to all of them.
        initTexts();

        // tabbedPane comes from the superclass. The settings panel is added as a tab titled with
        // this panel's display name.
        tabbedPane.addTab(toString(), createSettingsPanel());

        // The button panel is added with the constraint string held in encodedLabels[5].
        add(createButtonPanel(), encodedLabels[5]);

        refreshControls();
        if (syncState) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * Builds a new descriptor for each ticked limit from the current control values, without
     * changing the stored fields. The array keeps a fixed order, from concurrent connections down
     * to IP authorization, and has length zero when nothing is ticked.
     */
    public ServiceDescriptor[] buildServiceDescriptors() {
        List<ServiceDescriptor> descriptors = new ArrayList<ServiceDescriptor>();
        if (concurrentConnectionsCheckBox.isSelected()) {
            descriptors.add(new MaxConcurrentConnectionsServiceDescriptor(concurrentConnectionsSpinner.getIntValue()));
        }

        if (ipConnectionsCheckBox.isSelected()) {
            descriptors.add(new MaxIPConnectionsServiceDescriptor(ipConnectionsSpinner.getIntValue()));
        }

        if (sessionDownloadsCheckBox.isSelected()) {
            descriptors.add(new MaxSessionDownloadsServiceDescriptor(sessionDownloadsSpinner.getIntValue()));
        }

        if (sessionUploadsCheckBox.isSelected()) {
            descriptors.add(new MaxSessionUploadsServiceDescriptor(sessionUploadsSpinner.getIntValue()));
        }

        if (fileDownloadSizeCheckBox.isSelected()) {
            // Megabytes to bytes. For example, a spinner value of 100 becomes 100 × 1,048,576 =
            // 104,857,600.
            descriptors.add(new MaxFileDownloadSizeServiceDescriptor(fileDownloadSizeSpinner.getLongValue() * MEGABYTE));
        }

        if (fileUploadSizeCheckBox.isSelected()) {
            descriptors.add(new MaxFileUploadSizeServiceDescriptor(fileUploadSizeSpinner.getLongValue() * MEGABYTE));
        }

        if (uploadsCheckBox.isSelected()) {
            // The period spinner counts days and is turned into milliseconds. For example, 1 day
            // becomes 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms. The size goes to bytes as above.
            descriptors.add(new MaxUploadsServiceDescriptor(uploadsSizeSpinner.getLongValue() * MEGABYTE,
                    uploadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000));
        }

        if (downloadsCheckBox.isSelected()) {
            descriptors.add(new MaxDownloadsServiceDescriptor(downloadsSizeSpinner.getLongValue() * MEGABYTE,
                    downloadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000));
        }

        if (transfersCheckBox.isSelected()) {
            descriptors.add(new MaxTransfersServiceDescriptor(transfersSizeSpinner.getLongValue() * MEGABYTE,
                    transfersPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000));
        }

        if (accountAuthCheckBox.isSelected()) {
            // Attempts pass through unchanged. Timeout and restoring time go from minutes to
            // milliseconds; for example, 3 minutes becomes 180,000 ms.
            descriptors.add(new AccountAuthorizationServiceDescriptor(accountAttemptsSpinner.getIntValue(),
                    accountTimeoutSpinner.getLongValue() * 60 * 1000,
                    accountRestoringSpinner.getLongValue() * 60 * 1000));
        }

        if (ipAuthCheckBox.isSelected()) {
            descriptors.add(new IPAuthorizationServiceDescriptor(ipAttemptsSpinner.getIntValue(),
                    ipTimeoutSpinner.getLongValue() * 60 * 1000,
                    ipRestoringSpinner.getLongValue() * 60 * 1000));
        }

        // Sizing the target array to the list means toArray fills it and returns it directly.
        return descriptors.toArray(new ServiceDescriptor[descriptors.size()]);
    }

    /**
     * Does the same conversions as buildServiceDescriptors but stores the results in the
     * descriptor fields. An unticked limit sets its field to null, so a later refreshControls
     * shows the edited state rather than the state first loaded.
     */
    public void updateDescriptors() {
        // A ticked box always yields a new descriptor object. Any earlier descriptor is not
        // changed in place.
        concurrentConnectionsDescriptor = concurrentConnectionsCheckBox.isSelected() ?
                new MaxConcurrentConnectionsServiceDescriptor(concurrentConnectionsSpinner.getIntValue()) : null;

        ipConnectionsDescriptor = ipConnectionsCheckBox.isSelected() ?
                new MaxIPConnectionsServiceDescriptor(ipConnectionsSpinner.getIntValue()) : null;

        sessionDownloadsDescriptor = sessionDownloadsCheckBox.isSelected() ?
                new MaxSessionDownloadsServiceDescriptor(sessionDownloadsSpinner.getIntValue()) : null;

        sessionUploadsDescriptor = sessionUploadsCheckBox.isSelected() ?
                new MaxSessionUploadsServiceDescriptor(sessionUploadsSpinner.getIntValue()) : null;

        // Sizes are stored in bytes, so refreshControls must divide by MEGABYTE to show them
        // again.
        fileDownloadSizeDescriptor = fileDownloadSizeCheckBox.isSelected() ?
                new MaxFileDownloadSizeServiceDescriptor(fileDownloadSizeSpinner.getLongValue() * MEGABYTE) : null;

        fileUploadSizeDescriptor = fileUploadSizeCheckBox.isSelected() ?
                new MaxFileUploadSizeServiceDescriptor(fileUploadSizeSpinner.getLongValue() * MEGABYTE) : null;

        // The period is stored in milliseconds. refreshControls divides by 86,400,000 to get days
        // back.
        uploadsDescriptor = uploadsCheckBox.isSelected() ?
                new MaxUploadsServiceDescriptor(uploadsSizeSpinner.getLongValue() * MEGABYTE,
                        uploadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000) : null;

        downloadsDescriptor = downloadsCheckBox.isSelected() ?
                new MaxDownloadsServiceDescriptor(downloadsSizeSpinner.getLongValue() * MEGABYTE,
                        downloadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000) : null;

        transfersDescriptor = transfersCheckBox.isSelected() ?
                new MaxTransfersServiceDescriptor(transfersSizeSpinner.getLongValue() * MEGABYTE,
                        transfersPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000) : null;
        // Both authorization times go to milliseconds here. refreshControls divides them by 60,000
        // to show minutes.
        accountAuthorizationDescriptor = accountAuthCheckBox.isSelected() ?
                new AccountAuthorizationServiceDescriptor(accountAttemptsSpinner.getIntValue(),
                        accountTimeoutSpinner.getLongValue() * 60 * 1000,
                        accountRestoringSpinner.getLongValue() * 60 * 1000) : null;
        ipAuthorizationDescriptor = ipAuthCheckBox.isSelected() ?
                new IPAuthorizationServiceDescriptor(ipAttemptsSpinner.getIntValue(),
                        ipTimeoutSpinner.getLongValue() * 60 * 1000,
                        ipRestoringSpinner.getLongValue() * 60 * 1000) : null;
    }

    /**
     * Copies the stored descriptors into the controls. A present descriptor ticks its box and
     * loads its values. A null descriptor clears the box and puts fixed values into the spinners:
     * 100 for counts and file sizes, 1000 MB and 1 day for quotas, and 3 attempts, 3 minutes and 0
     * minutes for authorization.
     */
    public void refreshControls() {
        boolean abstractEvent = syncFlag;
        // The check box is set before its spinner, and both are set for every limit. Any state
        // left over from earlier edits is therefore replaced.
        concurrentConnectionsCheckBox.setSelected(concurrentConnectionsDescriptor != null);
        concurrentConnectionsSpinner.setIntValue(concurrentConnectionsDescriptor != null ? concurrentConnectionsDescriptor.getValue() : 100);

        ipConnectionsCheckBox.setSelected(ipConnectionsDescriptor != null);
        ipConnectionsSpinner.setIntValue(ipConnectionsDescriptor != null ? ipConnectionsDescriptor.getValue() : 100);

        sessionDownloadsCheckBox.setSelected(sessionDownloadsDescriptor != null);
        sessionDownloadsSpinner.setIntValue(sessionDownloadsDescriptor != null ? sessionDownloadsDescriptor.getValue() : 100);

        sessionUploadsCheckBox.setSelected(sessionUploadsDescriptor != null);
        sessionUploadsSpinner.setIntValue(sessionUploadsDescriptor != null ? sessionUploadsDescriptor.getValue() : 100);

        fileDownloadSizeCheckBox.setSelected(fileDownloadSizeDescriptor != null);
        // Integer division truncates. For example, 1,500,000 bytes shows as 1 MB, and saving
        // without a change then stores 1,048,576 bytes.
        fileDownloadSizeSpinner.setLongValue(fileDownloadSizeDescriptor != null ? fileDownloadSizeDescriptor.getValue() / MEGABYTE : 100);

        fileUploadSizeCheckBox.setSelected(fileUploadSizeDescriptor != null);
        fileUploadSizeSpinner.setLongValue(fileUploadSizeDescriptor != null ? fileUploadSizeDescriptor.getValue() / MEGABYTE : 100);

        uploadsCheckBox.setSelected(uploadsDescriptor != null);
        uploadsSizeSpinner.setLongValue(uploadsDescriptor != null ? uploadsDescriptor.getValue() / MEGABYTE : 1000);
        // The period is divided back into whole days. For example, 172,800,000 ms shows as 2, and
        // anything under a full day shows as 0.
        uploadsPeriodSpinner.setLongValue(uploadsDescriptor != null ? uploadsDescriptor.getResetPeriod() / (24 * 60 * 60 * 1000) : 1);

        downloadsCheckBox.setSelected(downloadsDescriptor != null);
        downloadsSizeSpinner.setLongValue(downloadsDescriptor != null ? downloadsDescriptor.getValue() / MEGABYTE : 1000);
        downloadsPeriodSpinner.setLongValue(downloadsDescriptor != null ? downloadsDescriptor.getResetPeriod() / (24 * 60 * 60 * 1000) : 1);

        transfersCheckBox.setSelected(transfersDescriptor != null);
        transfersSizeSpinner.setLongValue(transfersDescriptor != null ? transfersDescriptor.getValue() / MEGABYTE : 1000);
        transfersPeriodSpinner.setLongValue(transfersDescriptor != null ? transfersDescriptor.getResetPeriod() / (24 * 60 * 60 * 1000) : 1);

        accountAuthCheckBox.setSelected(accountAuthorizationDescriptor != null);
        accountAttemptsSpinner.setIntValue(accountAuthorizationDescriptor != null ? accountAuthorizationDescriptor.getMaxAttempts() : 3);
        // Milliseconds are shown as whole minutes. For example, 180,000 ms shows as 3, and 90,000
        // ms truncates to 1.
        accountTimeoutSpinner.setLongValue(accountAuthorizationDescriptor != null ? accountAuthorizationDescriptor.getMaxTimeout() / 60000 : 3);
        accountRestoringSpinner.setLongValue(accountAuthorizationDescriptor != null ? accountAuthorizationDescriptor.getRestoringTimeout() / 60000 : 0);

        ipAuthCheckBox.setSelected(ipAuthorizationDescriptor != null);
        ipAttemptsSpinner.setIntValue(ipAuthorizationDescriptor != null ? ipAuthorizationDescriptor.getMaxAttempts() : 3);
        ipTimeoutSpinner.setLongValue(ipAuthorizationDescriptor != null ? ipAuthorizationDescriptor.getMaxTimeout() / 60000 : 3);
        ipRestoringSpinner.setLongValue(ipAuthorizationDescriptor != null ? ipAuthorizationDescriptor.getRestoringTimeout() / 60000 : 0);

        if (AbstractEvent.toggled) {
            syncFlag = !abstractEvent;
        }

    }

    /**
     * Builds a new popup each time it is called and shows it at the given position relative to the
     * component. No menu is cached between calls.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu popupMenu = new JPopupMenu();

        // The item is built from the same action as the first button, so choosing it has the same
        // effect as clicking that button.
        JMenuItem deleteMenuItem = new JMenuItem(defaultsAction);
        deleteMenuItem.setFont(deleteMenuItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(deleteMenuItem);

        JMenuItem changePasswordMenuItem = new JMenuItem(clearAction);
        changePasswordMenuItem.setFont(changePasswordMenuItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(changePasswordMenuItem);

        // The popup offers only the two shared actions, and each item's font is changed to plain.
        popupMenu.show(component, x, y);
    }

    /**
     * The display text is the same string as toString, which is encodedLabels[6].
     */
    public String getText() {
        return toString();
    }

    /**
     * Every instance returns the same static icon.
     */
    public Icon getIcon() {
        return panelIcon;
    }

    /**
     * Returns encodedLabels[6], the same text used as the tab title in the constructor.
     */
    @Override
    public String toString() {
        return encodedLabels[6];
    }

    /**
     * Each text is looked up through a StringResource built from the event context and a key
     * constant. Keys are reused across rows: sizeUnitText and periodUnitText serve all three quota
     * rows, encodedLabels[8] serves both file size rows, and attemptsText, encodedLabels[7] and
     * restoringText serve both authorization rows.
     */
    private void initTexts() {
        concurrentConnectionsCheckBox.setText(new StringResource(context, concurrentConnectionsText).toString());
        ipConnectionsCheckBox.setText(new StringResource(context, ipConnectionsText).toString());
        sessionDownloadsCheckBox.setText(new StringResource(context, sessionDownloadsText).toString());
        sessionUploadsCheckBox.setText(new StringResource(context, sessionUploadsText).toString());
        fileDownloadSizeCheckBox.setText(new StringResource(context, fileDownloadSizeText).toString());
        fileDownloadUnitLabel.setText(new StringResource(context, encodedLabels[8]).toString());
        fileUploadSizeCheckBox.setText(new StringResource(context, fileUploadSizeText).toString());
        fileUploadUnitLabel.setText(new StringResource(context, encodedLabels[8]).toString());
        uploadsCheckBox.setText(new StringResource(context, uploadsText).toString());
        uploadsSizeUnitLabel.setText(new StringResource(context, sizeUnitText).toString());
        uploadsPeriodUnitLabel.setText(new StringResource(context, periodUnitText).toString());
        downloadsCheckBox.setText(new StringResource(context, downloadsText).toString());
        downloadsSizeUnitLabel.setText(new StringResource(context, sizeUnitText).toString());
        downloadsPeriodUnitLabel.setText(new StringResource(context, periodUnitText).toString());
        transfersCheckBox.setText(new StringResource(context, transfersText).toString());
        transfersSizeUnitLabel.setText(new StringResource(context, sizeUnitText).toString());
        transfersPeriodUnitLabel.setText(new StringResource(context, periodUnitText).toString());
        accountAuthCheckBox.setText(new StringResource(context, accountAuthText).toString());
        accountAttemptsLabel.setText(new StringResource(context, attemptsText).toString());
        accountTimeoutLabel.setText(new StringResource(context, encodedLabels[7]).toString());
        accountRestoringLabel.setText(new StringResource(context, restoringText).toString());
        ipAuthCheckBox.setText(new StringResource(context, ipAuthText).toString());
        ipAttemptsLabel.setText(new StringResource(context, attemptsText).toString());
        ipTimeoutLabel.setText(new StringResource(context, encodedLabels[7]).toString());
        ipRestoringLabel.setText(new StringResource(context, restoringText).toString());
    }

    /**
     * Adds the controls group by group in the order the check boxes were created. Within each
     * group the components go left to right. The last component of each group carries the
     * constraint encodedLabels[1], except the button panel constraints, which are set elsewhere.
     */
    private JPanel createSettingsPanel() {
        JPanel panel = new JPanel(new MigLayout("", encodedLabels[0], encodedLabels[3]));

        panel.add(concurrentConnectionsCheckBox);
        panel.add(concurrentConnectionsSpinner, encodedLabels[1]);

        panel.add(ipConnectionsCheckBox);
        panel.add(ipConnectionsSpinner, encodedLabels[1]);

        panel.add(sessionDownloadsCheckBox);
        panel.add(sessionDownloadsSpinner, encodedLabels[1]);

        panel.add(sessionUploadsCheckBox);
        panel.add(sessionUploadsSpinner, encodedLabels[1]);

        panel.add(fileDownloadSizeCheckBox);
        // The file size rows have a unit label after the spinner. The end-of-group constraint
        // therefore moves onto the label.
        panel.add(fileDownloadSizeSpinner);
        panel.add(fileDownloadUnitLabel, encodedLabels[1]);

        panel.add(fileUploadSizeCheckBox);
        panel.add(fileUploadSizeSpinner);
        panel.add(fileUploadUnitLabel, encodedLabels[1]);

        panel.add(uploadsCheckBox);
        // In each quota row the size spinner gets encodedLabels[2] as its constraint. In each
        // authorization row the attempts spinner gets encodedLabels[4] instead.
        panel.add(uploadsSizeSpinner, encodedLabels[2]);
        panel.add(uploadsSizeUnitLabel);
        panel.add(uploadsPeriodSpinner);
        panel.add(uploadsPeriodUnitLabel, encodedLabels[1]);

        panel.add(downloadsCheckBox);
        panel.add(downloadsSizeSpinner, encodedLabels[2]);
        panel.add(downloadsSizeUnitLabel);
        panel.add(downloadsPeriodSpinner);
        panel.add(downloadsPeriodUnitLabel, encodedLabels[1]);

        panel.add(transfersCheckBox);
        panel.add(transfersSizeSpinner, encodedLabels[2]);
        panel.add(transfersSizeUnitLabel);
        panel.add(transfersPeriodSpinner);
        panel.add(transfersPeriodUnitLabel, encodedLabels[1]);

        panel.add(accountAuthCheckBox);
        panel.add(accountAttemptsSpinner, encodedLabels[4]);
        panel.add(accountAttemptsLabel);

        panel.add(accountTimeoutSpinner);
        panel.add(accountTimeoutLabel);
        panel.add(accountRestoringSpinner);
        panel.add(accountRestoringLabel, encodedLabels[1]);

        panel.add(ipAuthCheckBox);
        panel.add(ipAttemptsSpinner, encodedLabels[4]);
        panel.add(ipAttemptsLabel);
        panel.add(ipTimeoutSpinner);
        panel.add(ipTimeoutLabel);

        panel.add(ipRestoringSpinner);
        panel.add(ipRestoringLabel, encodedLabels[1]);

        return panel;
    }

    /**
     * Buttons are built from the two shared actions, in the same order as the popup menu items.
     * UITools receives them together with the number 2.
     */
    private JPanel createButtonPanel() {
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton[]{new JButton(defaultsAction), new JButton(clearAction)}, 2);
        // Adds 12 pixels of empty space above the buttons only, with none on the other sides.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    // Decodes a string constant with a repeating five-character XOR key
    private static String xorDecode(final char[] s) {
        // The caller's array is changed in place and then wrapped in a new String. An array passed
        // in is left holding the result afterwards.
        char[] chars = s;
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            // The key depends only on the position modulo 5. For example, index 7 uses the case 2
            // value because 7 % 5 = 2.
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] ^= key;
        }
        // Interning makes equal results share one String instance across all the constants.
        return new String(chars).intern();
    }

    // Single-character constants get an extra XOR before decoding
    private static char[] toXorChars(final String s) {
        // Only a one-character input gets the extra XOR here. Its single character is therefore
        // XORed twice in total, once here and once at index 0 in xorDecode, while longer inputs
        // pass through unchanged.
        final char[] st = s.toCharArray();
        if (st.length == 1) st[0] ^= 0x49;
        return st;
    }

}
