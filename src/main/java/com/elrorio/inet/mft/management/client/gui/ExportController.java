package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A domain item that is used for settings of a datastore service.<br>
 */
public final class ExportController extends NamedItem implements ServiceEventHandler6 {

    public static boolean toggleFlag;
    private static final String iconPath;
    private static final String descriptionKey;
    private static final String titleKey;
    private static final Icon icon;
    private ServiceDescriptor serviceDescriptor;
    private final CompositeServiceDescriptorPanel datastorePanel;
    private final Action firstAction;
    private final Action secondAction;
    private static final String[] strings;

    /**
     * Creates a new instance of ExportController.
     * @param context the current context.
     * @param domainDescriptor the domain descriptor.
     */
    public ExportController(EventContext context, DomainDescriptor domainDescriptor) {
       super(context, domainDescriptor.getName());
       boolean toggle = toggleFlag;
       this.serviceDescriptor = findStoreDescriptor(domainDescriptor);
       this.datastorePanel = new CompositeServiceDescriptorPanel(strings[0],
                new StringResource(this.context, titleKey).toString(),
                new StringResource(this.context, descriptionKey).toString(),
                new TypedNamedEvent(this.context, domainDescriptor.getName(),
                        DatastoreServiceDescriptor.class).dispatch().getHandlers(),
                true);
        this.datastorePanel.applyBorder();
        firstAction = new ServiceDeployAction(this.context, this);
        secondAction = new RunAction(this.context, this);
        tabbedPane.addTab(datastorePanel.toString(), datastorePanel);
        add(createButtonsPanel(), strings[1]);
        this.datastorePanel.setServiceDescriptor(serviceDescriptor);
        this.context.bind(ServicePermissionRequest.class, this);
        if (toggle) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * Returns the current service descriptor.
     * @return the current service descriptor.
     */
    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    /**
     * Returns the valid service descriptor or null (if controller does not have valid configuration).
     * @return the valid service descriptor or null.
     */
    public ServiceDescriptor getValidServiceDescriptor() {
        return datastorePanel.isCorrect() ? datastorePanel.getServiceDescriptor() : null;
    }

    /**
     * Saves a service descriptor configuration.
     */
    public void saveServiceDescriptor() {
        serviceDescriptor = datastorePanel.getServiceDescriptor();
    }

    /**
     * Loads a service descriptor into the configuration.
     */
    public void loadServiceDescriptor() {
        datastorePanel.setServiceDescriptor(serviceDescriptor);
    }

    public void handleEvent(ServicePermissionRequest servicePermissionRequest) {
        if (serviceDescriptor == null) {
            return;
        }
        if (this == servicePermissionRequest.getComponent()) {
            return;
        }
        ServiceDescriptor descriptor = servicePermissionRequest.getServiceDescriptor();
        if (serviceDescriptor.equals(descriptor)) {
            servicePermissionRequest.setDenied(new PermissionException(""));
        }
    }

    /**
     * Creates and shows the popup menu with the controller actions.
     * @param component the component.
     * @param x the 'x' coordinate.
     * @param y the 'y' coordinate.
     */
    public void showMenu(Component component, int x, int y) {
        boolean toggle = ExportController.toggleFlag;
        JPopupMenu menu = new JPopupMenu();
        JMenuItem deployMenuItem = new JMenuItem(firstAction);
        deployMenuItem.setFont(deployMenuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(deployMenuItem);
        JMenuItem runMenuItem = new JMenuItem(secondAction);
        runMenuItem.setFont(runMenuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(runMenuItem);
        menu.show(component, x, y);
        if(AbstractEvent.toggled) {
            toggleFlag = !toggle;
        }
    }

    /**
     * Returns the controller name.
     * @return the controller name.
     */
    public String getText() {
        return toString();
    }

    /**
     * Returns the controller icon.
     * @return the controller icon.
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Returns the controller name.
     * @return the controller name.
     */
    @Override
    public String toString() {
        return datastorePanel.toString();
    }

    /**
     * Disposes the controller.
     */
    @Override
    public void destroy() {
        context.unbind(ServicePermissionRequest.class, this);
        super.destroy();
    }

    /**
     * Creates the buttons panel.
     * @return the buttons panel.
     */
    private JPanel createButtonsPanel() {
        JButton[] buttons = new JButton[] {new JButton(firstAction), new JButton(secondAction)};
        JPanel panel = UITools.createButtonsPanel(buttons, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Finds one of storing service descriptor in the given domain descriptor.
     * @param domainDescriptor the domain service descriptor.
     * @return one of storing service descriptor if such was found or null, otherwise.
     */
    private ServiceDescriptor findStoreDescriptor(DomainDescriptor domainDescriptor) {
        Class[] types = new Class[] {DBStoreServiceDescriptor.class, FileStoreServiceDescriptor.class};
        ServiceDescriptor[] descriptors = domainDescriptor.findServiceDescriptors(types);
        return descriptors.length > 0 ? descriptors[0] : null;
    }

    static {
        iconPath = decrypt(toXorChars(""));
        descriptionKey = decrypt(toXorChars(""));
        titleKey = decrypt(toXorChars(""));
        strings = new String[] {decrypt(toXorChars("")), decrypt(toXorChars(""))};
        icon = new ImageIcon(ExportController.class.getClassLoader().getResource(iconPath), "");
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 100;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] ^= i % 5 == 0 ? 107 : (i % 5 == 1 ? 40 : (i % 5 == 2 ? 118 : (i % 5 == 3 ? 62 : 100)));
        return new String(chars).intern();
    }

}
