/*
 * Presents one domain as a named item with two tabs, an account list and an account template
 * panel. Both tabs share one template table model built from the domain's template service
 * descriptor. A popup menu offers the account tab's create and copy actions. On destroy it unbinds
 * the account tab's listeners before the superclass teardown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class DomainTabPanel extends NamedItem{
    /**
     * Shared by every instance; the resource path is resolved relative to this class by
     * getResource.
     */
    private static final Icon icon = new ImageIcon(DomainTabPanel.class.getResource(decode(prepare(""))), "");
    private final AccountListPanel accountTab;
    private final AccountTemplatePanel serviceTab;
    private static final String title = decode(prepare(""));

    public DomainTabPanel(EventContext context, DomainDescriptor domain) {
        super(context, domain.getName());

        // Both tabs receive the same model instance, and each tab's title comes from that panel's
        // toString.
        final AccountTemplateTableModel templates = createTemplates(domain);
        accountTab = new AccountListPanel(context, domain.getName(), templates);
        serviceTab = new AccountTemplatePanel(context, domain.getName(), templates);
        tabbedPane.addTab(accountTab.toString(), accountTab);
        tabbedPane.addTab(serviceTab.toString(), serviceTab);
    }

    public void showMenu(Component component, int x, int y) {
        // A new menu is built on every call. The items wrap the account tab's actions, so their
        // text and enabled state follow those actions.
        JPopupMenu popupMenu = new JPopupMenu();

    	JMenuItem newmi = new JMenuItem(accountTab.getCreateAction());
    	// Each item keeps its font size but is switched to plain style.
    	newmi.setFont(newmi.getFont().deriveFont(Font.PLAIN));
    	popupMenu.add(newmi);
    	
    	popupMenu.addSeparator();   
                
    	JMenuItem cpmi = new JMenuItem(accountTab.getCopyAction());
        cpmi.setFont(cpmi.getFont().deriveFont(Font.PLAIN));
    	popupMenu.add(cpmi);
    	
        popupMenu.show(component, x, y);
    }

    public String getText() {
        // Text and icon both come from class constants, so every domain tab shows the same title
        // whatever the domain's name.
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public void destroy() {
        accountTab.unbindListeners();

        super.destroy();
    }

    private AccountTemplateTableModel createTemplates(DomainDescriptor domain) {
        final AccountTemplateTableModel templates = new AccountTemplateTableModel(context);

        // The lookup result is cast to the template descriptor type. When the domain has no such
        // service, a freshly built descriptor supplies the templates, so the model is still set.
        AccountTemplateServiceDescriptor descriptor = (AccountTemplateServiceDescriptor) domain.findServiceDescriptor(AccountTemplateServiceDescriptor.class);

        if (descriptor == null) {
            descriptor = new AccountTemplateServiceDescriptor();
        }

        templates.setTemplates(descriptor.getTemplates());

        return templates;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is altered, by XOR with 0x51; input of any other length
        // passes through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index i takes key 125, 70, 127, 83 or 81 according to i % 5; for i = 6, 6 % 5 = 1
            // selects 70.
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
