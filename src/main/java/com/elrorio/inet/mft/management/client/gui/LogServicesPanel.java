/*
 * Presents a domain's logging setup as four tabs: the log service, the syslog service, the log
 * configuration and an audit panel, with add and remove buttons below them. It keeps the last
 * saved log and syslog descriptors in fields, so saveState copies the panels' current descriptors
 * into those fields and revertState pushes them back. While it exists, it is bound in the context
 * as a handler for ServicePermissionRequest and denies other components that ask for the log
 * service descriptor it is editing, and destroy removes that binding.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.gui.SyslogServicePanel;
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

public final class LogServicesPanel extends NamedItem implements ServiceEventHandler6 {

    private static final String titleKey;
    private static final String descriptionKey;
    private static final String iconPath;
    private static final Icon defaultIcon;

    /**
     * Set to the saved descriptor; it can be null when the domain has no database or file log
     * service, in which case handleEvent denies nothing.
     */
    private ServiceDescriptor logServiceDescriptor;
    private ServiceDescriptor syslogServiceDescriptor;
    private final CompositeServiceDescriptorPanel logServicePanel;
    private final SyslogServicePanel syslogServicePanel;
    private final LogConfigPanel logConfigurationPanel;
    private final SpinnerPanel auditPanel;
    private final Action addAction;
    private final Action removeAction;
    public static boolean toggleFlag;

    private static final String[] messages;
    
    /**
     * Descriptors must be set on the panels only after the panels are created and their tabs
     * added; the binding near the end lets this panel answer permission requests for as long as it
     * exists.
     */
    public LogServicesPanel(EventContext context, DomainDescriptor configDescriptor) throws Throwable {
        super(context, configDescriptor.getName());

        this.logServiceDescriptor = findLogServiceDescriptor(configDescriptor);
        this.syslogServiceDescriptor = configDescriptor.findServiceDescriptor(SyslogServiceDescriptor.class);

        // The handlers passed here are those that answer a TypedNamedEvent for the domain name and
        // the log service descriptor type.
        logServicePanel = new CompositeServiceDescriptorPanel(messages[0],
                new StringResource(this.context, titleKey).toString(),
                new StringResource(this.context, descriptionKey).toString(),
                new TypedNamedEvent(this.context, configDescriptor.getName(), LogServiceDescriptor.class).dispatch().getHandlers(),
                true);

        logServicePanel.applyBorder();

        syslogServicePanel = new SyslogServicePanel(this.context);
        logConfigurationPanel = new LogConfigPanel(this.context, configDescriptor.getConfigurations());
        auditPanel = new SpinnerPanel(this.context, configDescriptor.getName());

        addAction = new ServiceApplyAction(this.context, this);
        removeAction = new DelegateAction(this.context, this);

        tabbedPane.addTab(logServicePanel.toString(), logServicePanel);
        tabbedPane.addTab(syslogServicePanel.toString(), syslogServicePanel);
        tabbedPane.addTab(logConfigurationPanel.toString(), logConfigurationPanel);
        tabbedPane.addTab(auditPanel.toString(), auditPanel);

        JPanel buttonsPanel = createButtonsPanel();
        add(buttonsPanel, messages[1]);

        logServicePanel.setServiceDescriptor(logServiceDescriptor);
        syslogServicePanel.setServiceDescriptor(syslogServiceDescriptor);

        // deny other components the log service while it is being edited here
        this.context.bind(ServicePermissionRequest.class, this);

        if(toggleFlag) AbstractEvent.toggled = !AbstractEvent.toggled;
    }

    /**
     * True only when both the log service and syslog panels report valid input.
     */
    public boolean isCorrect() {
        return logServicePanel.isCorrect() && syslogServicePanel.isCorrect();
    }

    /**
     * Returns null instead of an invalid descriptor, so callers must handle null.
     */
    public ServiceDescriptor getLogServiceDescriptor() {
        return logServicePanel.isCorrect() ? logServicePanel.getServiceDescriptor() : null;
    }

    public LogConfiguration getLogConfiguration() {
        return logConfigurationPanel.buildConfiguration();
    }

    public SyslogServiceDescriptor getSyslogServiceDescriptor() {
        return syslogServicePanel.isCorrect() ? (SyslogServiceDescriptor) syslogServicePanel.getServiceDescriptor() : null;
    }

    /**
     * Must be called before revertState has anything new to restore; it also lets the log
     * configuration panel refresh its own saved copy.
     */
    public void saveState() {
        logServiceDescriptor = logServicePanel.getServiceDescriptor();
        syslogServiceDescriptor = syslogServicePanel.getServiceDescriptor();
        logConfigurationPanel.refreshConfiguration();
    }

    /**
     * Undoes unsaved edits by restoring the descriptors last kept by saveState or set in the
     * constructor.
     */
    public void revertState() {
        logServicePanel.setServiceDescriptor(logServiceDescriptor);
        syslogServicePanel.setServiceDescriptor(syslogServiceDescriptor);
        logConfigurationPanel.applyConfiguration();
    }

    /**
     * A request is denied only when a log service descriptor is held, the request comes from
     * another component, and its descriptor equals the one held here.
     */
    public void handleEvent(ServicePermissionRequest event) {
        // deny requests from other components for the same service descriptor
        // while the log service is being edited
        if(logServiceDescriptor != null && this != event.getComponent() && logServiceDescriptor.equals(event.getServiceDescriptor())) {
            event.setDenied(new PermissionException(messages[2]));
        }
    }

    // ---------------------------------------------------------------------------------------
    // ------------------------------- ServiceNodeHandler --------------------------------------
    // ---------------------------------------------------------------------------------------

    public void showMenu(Component component, int x, int y) {
        // A new popup is built on each call, so its items always use the current actions.
        JPopupMenu menu = new JPopupMenu();
        
        JMenuItem menuItem = new JMenuItem(addAction);
        // The item font is switched to a plain style.
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);

        menuItem = new JMenuItem(removeAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);

        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return defaultIcon;
    }

    @Override
    public String toString() {
        return logServicePanel.toString();
    }

    @Override
    public void destroy() {
        // Without this unbind, the context would keep sending permission requests to a destroyed
        // panel, which would go on denying them.
        context.unbind(ServicePermissionRequest.class, this);
        super.destroy();
    }

    private JPanel createButtonsPanel() {
        JButton[] buttons = new JButton[]{new JButton(addAction), new JButton(removeAction)};
        JPanel panel = UITools.createButtonsPanel(buttons, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private ServiceDescriptor findLogServiceDescriptor(DomainDescriptor configDescriptor) {
        // Returns the first descriptor of either type, or null when there are none, so only one
        // log service is edited even if more match.
        ServiceDescriptor[] descriptors = configDescriptor.findServiceDescriptors(new Class[]{DBLogServiceDescriptor.class, FileLogServiceDescriptor.class});
        return descriptors.length > 0 ? descriptors[0] : null;
    }

    /**
     * Copies the string into a new char array and flips the only char with 21 when the array has
     * exactly one; any other length is returned unchanged.
     */
    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 21;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five values picked by its index modulo 5 and returns the
     * interned result.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0, len = chars.length; i < len; i++) {
            int factor;
            switch(i % 5) {
                case 0:
                    factor = 87;
                    break;
                case 1:
                    factor = 68;
                    break;
                case 2:
                    factor = 37;
                    break;
                case 3:
                    factor = 44;
                    break;
                default:
                    factor = 21;
            }
            chars[i] ^= factor;
        }

        return new String(chars).intern();
    }

    static {
        String[] tempMessages = new String[3];
        iconPath = decodeString(encodeChars(""));
        titleKey = decodeString(encodeChars(""));
        descriptionKey = decodeString(encodeChars(""));

        tempMessages[0] = decodeString(encodeChars(""));
        tempMessages[1] = decodeString(encodeChars(""));
        tempMessages[2] = decodeString(encodeChars(""));
        messages = tempMessages;
        // The icon is loaded once from a class-path resource during class initialization and is
        // shared by every instance through getIcon.
        defaultIcon = new ImageIcon(LogServicesPanel.class.getClassLoader().getResource(iconPath), "");
    }
}
