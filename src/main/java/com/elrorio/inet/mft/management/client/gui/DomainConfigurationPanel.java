/*
 * Domain configuration node: it shows the domain's FTP, SFTP, HTTP and WebDAV service descriptors
 * in a table with add, edit and remove actions, plus one settings tab per service kind built from
 * the domain's configurations. Edits stay in the table model and panels until applyChanges2
 * commits them; discardChanges2 restores the last committed state. While alive it is bound on the
 * shared context to answer ResultEvent and ServicePermissionRequest events, and destroy unbinds
 * both.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.subsystems.transport.http.gui.HttpConfigurationPanel;
import com.elrorio.inet.mft.subsystems.transport.http.gui.HttpConfigurationPresenter;
import com.elrorio.inet.mft.subsystems.transport.http.gui.LocaleDialog;
import com.elrorio.inet.mft.subsystems.transport.http.gui.LogoFileSelectionDialog;
import com.elrorio.inet.mft.subsystems.transport.http.gui.VisualLocalePresenter;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.ElementDialog;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.FormDialog;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.FormsDialog;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.VisualElementPresenter;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.VisualFormPresenter;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.VisualFormsPresenter;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.filechooser.VisualFileSelector;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class DomainConfigurationPanel extends NamedItem implements DescriptorEventHandler, ServiceEventHandler6 {

    private static final String iconPath = decodeString(decodeChars(""));
    private static final Icon icon = new ImageIcon((DomainConfigurationPanel.class).getResource(iconPath), "");

    /**
     * Last committed descriptor set; applyChanges2 replaces it with the table contents, and
     * discardChanges2 reloads the table from it.
     */
    private ServiceDescriptor[] serviceDescriptors;
    private final FtpConfigurationPanel accessSettingsPanel;
    private final SftpConfigurationPanel transferSettingsPanel;
    private final HttpConfigurationPanel httpConfigurationPanel;
    private final WebDavConfigurationPanel otherSettingsPanel;
    private final ServiceDescriptorTableModel serviceTableModel;
    private final JTable serviceTable;
    private final Action enableAction;
    private final Action disableAction;
    private final Action newServiceAction;
    private final Action editServiceAction;
    private final Action deleteServiceAction;

    static private final String[] strings = new String[]{
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
    };

    public DomainConfigurationPanel(EventContext context, DomainDescriptor descriptor) throws Throwable {
        super(context, descriptor.getName());
        // shared flow flag; flipped at the end when the event flag is set
        boolean alternate = FlowState.alternate;
        // Only descriptors of these four classes reach the table; any other service kinds in the
        // domain are not shown here.
        serviceDescriptors = descriptor.findServiceDescriptors(new Class[]{
                FtpServiceDescriptor.class,
                SftpServiceDescriptor.class,
                HttpServiceDescriptor.class,
                WebDavServiceDescriptor.class
        });

        // Every settings panel receives the same configurations array and builds its own
        // configuration from it.
        Configuration[] configurations = descriptor.getConfigurations();
        accessSettingsPanel = new FtpConfigurationPanel(this.context, configurations);
        transferSettingsPanel = new SftpConfigurationPanel(this.context, configurations);

        // The HTTP tab gets a presenter chain: a logo file selector, a locale presenter, and a
        // forms presenter that nests a form presenter and an element presenter. The form presenter
        // also receives this panel's name. getConfigurations and the apply/discard methods reach
        // this presenter through the panel's listener.
        httpConfigurationPanel  = new HttpConfigurationPanel(new HttpConfigurationPresenter(new VisualFileSelector(
                new LogoFileSelectionDialog(null)),
                new VisualLocalePresenter(new LocaleDialog()),
                new VisualFormsPresenter(new FormsDialog(), new VisualFormPresenter(
                new FormDialog(),
                new VisualElementPresenter(new ElementDialog()),
                this.context,
                this.name
        )), context, configurations));

        otherSettingsPanel = new WebDavConfigurationPanel(this.context, configurations);
        // The table model starts from the same descriptors as the committed snapshot. The add,
        // edit and remove actions work on serviceTable.
        serviceTableModel = new ServiceDescriptorTableModel(this.context, serviceDescriptors);
        serviceTable = new JTable(serviceTableModel);
        newServiceAction = new AddServiceAction(this.context, serviceTable);
        editServiceAction = new EditServiceAction(this.context, serviceTable);
        // Edit and remove start disabled because no row is selected yet. RowSelectionListener
        // receives this panel and can reach them through the static accessors below.
        editServiceAction.setEnabled(false);
        deleteServiceAction = new RemoveServiceAction(this.context, serviceTable);
        deleteServiceAction.setEnabled(false);
        enableAction = new DeployAction(this.context, this);
        disableAction = new ControllerAction(this.context, this);

        // initTable configures the table before initTabs places it in the services tab.
        initTable();
        initTabs();

        // Handlers are bound only after every field is assigned, so an event fired during binding
        // finds a complete panel.
        this.context.bind(ResultEvent.class, this);
        this.context.bind(ServicePermissionRequest.class, this);
        if (AbstractEvent.toggled) {
            FlowState.alternate = !alternate;
        }
    }

    /**
     * Walks the table's service infos in order. The first one that grants permission for the
     * event's name stamps this panel's name as the event result and ends the search.
     */
    public void handleDescriptorEvent(ResultEvent event) {
        boolean alternate = FlowState.alternate;
        for (ServiceInfo serviceInfo : serviceTableModel.getItems()) {
            if (serviceInfo.hasPermission(event.getName())) {
                event.setResult(getName());
                return;
            }
            if (alternate) {
                break;
            }
        }
    }

    /**
     * Denies a request for a service this domain already has, with the message strings[2]. FTP and
     * SFTP match on host and port against the table rows. HTTP matches only when the descriptor is
     * already in the model and the request came from this panel's own table; the check is by
     * identity.
     */
    public void handleEvent(ServicePermissionRequest event) {
        boolean alternate = FlowState.alternate;
        ServiceDescriptor requestedService = event.getServiceDescriptor();
        if (requestedService instanceof FtpServiceDescriptor &&
                serviceTableModel.matchesRow(((FtpServiceDescriptor)requestedService).getHost(), ((FtpServiceDescriptor)requestedService).getPort())) {
            event.setDenied(new PermissionException(strings[2]));
            if (!alternate) {
                return;
            }
        }

        if (requestedService instanceof SftpServiceDescriptor &&
                serviceTableModel.matchesRow(((SftpServiceDescriptor)requestedService).getHost(), ((SftpServiceDescriptor)requestedService).getPort())) {
            event.setDenied(new PermissionException(strings[2]));
            if (!alternate) {
                return;
            }
        }

        if (requestedService instanceof HttpServiceDescriptor && serviceTable == event.getComponent() &&
                serviceTableModel.containsDescriptor(requestedService)) {
            event.setDenied(new PermissionException(strings[2]));
        }
    }

    /**
     * Returns the table's current contents, including uncommitted edits, unlike the
     * serviceDescriptors snapshot.
     */
    public ServiceDescriptor[] getServiceDescriptors() {
        return serviceTableModel.getDescriptors();
    }

    /**
     * The result holds four entries in a fixed order: FTP, SFTP, HTTP, WebDAV.
     */
    public Configuration[] getConfigurations() {
        return new Configuration[]{
                accessSettingsPanel.buildConfiguration(),
                transferSettingsPanel.buildConfiguration(),
                ((HttpConfigurationPresenter) httpConfigurationPanel.getListener()).getConfiguration(),
                otherSettingsPanel.buildConfiguration()
        };
    }

    /**
     * Commits in the same order as getConfigurations: table snapshot first, then each settings
     * tab.
     */
    public void applyChanges2() {
        serviceDescriptors = serviceTableModel.getDescriptors();
        accessSettingsPanel.updateConfiguration();
        transferSettingsPanel.applyChanges();
        ((HttpConfigurationPresenter) httpConfigurationPanel.getListener()).applyChanges();
        otherSettingsPanel.refreshConfiguration();
    }

    /**
     * Reverts the table to the committed snapshot and makes each tab reload its fields.
     */
    public void discardChanges2() {
        serviceTableModel.loadDescriptors(serviceDescriptors);
        accessSettingsPanel.populateFields();
        transferSettingsPanel.populateFields();
        ((HttpConfigurationPresenter) httpConfigurationPanel.getListener()).discardChanges();
        otherSettingsPanel.populateFields();
    }

    /**
     * Only the FTP and SFTP tabs are checked. With &&, the SFTP check is skipped when the FTP
     * check fails.
     */
    public boolean isInputValid() {
        return accessSettingsPanel.validateRanges() &&
                transferSettingsPanel.validateInput();
    }

    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item;

        (item = new JMenuItem(enableAction)).setFont(item.getFont().deriveFont(0));
        menu.add(item);
        (item = new JMenuItem(disableAction)).setFont(item.getFont().deriveFont(0));
        menu.add(item);

        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Mirrors the two binds in the constructor; without them the context would keep dispatching
     * events to a discarded panel.
     */
    @Override
    public void destroy() {
        context.unbind(ResultEvent.class, this);
        context.unbind(ServicePermissionRequest.class, this);
        super.destroy();
    }

    @Override
    public String toString() {
        return strings[1];
    }

    private void initTable() {
        // 0 is ListSelectionModel.SINGLE_SELECTION, so the edit and remove actions see at most one
        // selected row.
        serviceTable.getSelectionModel().setSelectionMode(0);
        serviceTable.setIntercellSpacing(new Dimension(0, 0));
        serviceTable.getTableHeader().setReorderingAllowed(false);
        // Column widths are set by index, so the table model must have at least two columns, or
        // getColumn throws.
        serviceTable.getColumnModel().getColumn(0).setMinWidth(10);
        serviceTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        serviceTable.getColumnModel().getColumn(1).setMinWidth(50);
        serviceTable.getColumnModel().getColumn(1).setPreferredWidth(50);
        serviceTable.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));
    }

    /**
     * The services tab comes first and is titled by toString(). The menu buttons are added to this
     * panel itself with the constraint strings[0].
     */
    private void initTabs() {
        tabbedPane.addTab(toString(), createServicesTab());
        tabbedPane.addTab(accessSettingsPanel.toString(), accessSettingsPanel);
        tabbedPane.addTab(transferSettingsPanel.toString(), transferSettingsPanel);
        tabbedPane.addTab(httpConfigurationPanel.getName(), httpConfigurationPanel.asJComponent());
        tabbedPane.addTab(otherSettingsPanel.toString(), otherSettingsPanel);
        add(createMenuButtonsPanel(), strings[0]);
    }

    /**
     * Puts the scrollable table and the table buttons into one BorderLayout panel, with the
     * constraints strings[3] and strings[0].
     */
    private JComponent createServicesTab() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(serviceTable), strings[3]);
        panel.add(createTableButtonsPanel(), strings[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createTableButtonsPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{
                new JButton(newServiceAction),
                new JButton(editServiceAction),
                new JButton(deleteServiceAction)
        }, 2);
        // The 12-pixel top inset separates the buttons from the content placed above them.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    private JPanel createMenuButtonsPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{
                new JButton(enableAction),
                new JButton(disableAction)
        }, 2);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    /**
     * Package-level accessors to private fields, for helper classes that are handed this panel,
     * such as the row selection listener.
     */
    static JTable getServiceTable(DomainConfigurationPanel panel) {
        return panel.serviceTable;
    }

    static Action getEditServiceAction(DomainConfigurationPanel panel) {
        return panel.editServiceAction;
    }

    static Action getDeleteServiceAction(DomainConfigurationPanel panel) {
        return panel.deleteServiceAction;
    }

    static private char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0]^=7;
        }
        return chars;
    }
    static private String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each char is XORed in place with a key chosen by its index modulo 5, and the result
            // is interned.
            chars[i] ^= i % 5 == 0 ? 3 : i % 5 == 1 ? 89 : i % 5 == 2 ? 61 : i % 5 == 3 ? 6 : 7;
        }
        return new String(chars).intern();
    }
}
