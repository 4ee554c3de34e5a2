/*
 * Shows the Swing panel for account-authentication service descriptors. The no-argument
 * constructor runs initState and then buildLayout, which puts a scrollable content panel and a
 * button panel in a BorderLayout. The descriptor constructor chains to it and then passes its
 * argument to setServiceDescriptor. accepts tells the surrounding holder which descriptor type
 * this panel handles. toString supplies the display label from a static table that is filled when
 * the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class AccountAuthenticationServicePanel extends JPanel implements ServiceDescriptorHolder {

    /**
     * Filled once, at class initialization. Index 0 is the text toString returns. Indices 1 and 2
     * are the BorderLayout constraints for the button area and the content area.
     */
    private static final String[] labels = new String[] {
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

    public AccountAuthenticationServicePanel() {
        initState();
        buildLayout();
    }

    public AccountAuthenticationServicePanel(AccountAuthenticationServiceDescriptor schedulingServiceDescriptor) {
        this();
        setServiceDescriptor(schedulingServiceDescriptor);
    }

    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof AccountAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return new AccountAuthenticationServiceDescriptor();
    }

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        // The cast throws ClassCastException for any other descriptor type, so callers should
        // check accepts first.
        AccountAuthenticationServiceDescriptor schedulingServiceDescriptor = (AccountAuthenticationServiceDescriptor)serviceDescriptor;
    }

    public void destroy() {}

    public boolean isCorrect() {
        // Always true, so this panel never blocks validation.
        return true;
    }

    public String toString() {
        return labels[0];
    }

    private void initState() {
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createContentPanel()), labels[2]);
        add(createButtonPanel(), labels[1]);
    }

    private JPanel createContentPanel() {
        JPanel result = new JPanel();
        return result;
    }

    private JPanel createButtonPanel() {
        return  UITools.createButtonsPanel(new JButton[0], 2);
    }

/**
 * Turns the literal into a char array. Only a one-character input is changed here: it is XORed
 * with 0x44. decodeString then XORs index 0 with 0x44 again, so such an input comes back
 * unchanged.
 */
private static char[] stringToChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x44;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5: 0x44, 0x6a, 0x7e, 0x31
     * and 0x44 for remainders 0 to 4. For example, index 7 has remainder 2 and is XORed with 0x7e.
     * The result is interned, so equal labels share one String instance.
     */
    private static String decodeString(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
            switch(i % 5)
            {
            case 0: // '\0'
                chars[i] ^= 0x44;
                break;

            case 1: // '\001'
                chars[i] ^= 0x6a;
                break;

            case 2: // '\002'
                chars[i] ^= 0x7e;
                break;

            case 3: // '\003'
                chars[i] ^= 0x31;
                break;

            default:
                chars[i] ^= 0x44;
                break;
            }

        return (new String(chars)).intern();
    }
}
