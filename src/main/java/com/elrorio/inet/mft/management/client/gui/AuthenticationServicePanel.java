/*
 * Edits the authentication service of one domain. It starts from the first matching authentication
 * descriptor found in the DomainDescriptor. An event keyed by domain name and service type
 * collects ServiceDescriptorHolder handlers, and once sorted these become the choices of a
 * CompositeServiceDescriptorPanel. Apply and cancel actions receive this panel. updateDescriptor
 * stores the editor's current descriptor as the new baseline, and resetDescriptor pushes that
 * baseline back into the editor, so cancel can undo unapplied edits.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AuthenticationServicePanel extends JPanel {

    private static final String titleText;
    private static final String descriptionText;
    private static final String[] resources;
    /**
     * Baseline descriptor: set from the domain at construction, replaced by updateDescriptor and
     * restored by resetDescriptor. It can be null when the domain has no authentication service.
     */
    private ServiceDescriptor selectedDescriptor;
    private final String domainName;
    private final CompositeServiceDescriptorPanel serviceEditor;
    private final Action applyAction;
    private final Action cancelAction;
    public static boolean testMode;

    public AuthenticationServicePanel(EventContext context, DomainDescriptor domainDescriptor) {
        boolean bl = testMode;


        // The domain name is read from the descriptor before anything else, so a null descriptor
        // fails here, before any UI is built.
        this.domainName = domainDescriptor.getName();
        this.selectedDescriptor = findServiceDescriptor(domainDescriptor);

        TypedNamedEvent serviceDescriptorHolderEvent = new TypedNamedEvent(
                context,
                domainDescriptor.getName(),
                AuthenticationServiceDescriptor.class
        );

        // The holders come from whichever handlers answer the dispatched event; sorting them fixes
        // the order in which the composite editor presents them.
        ServiceDescriptorHolder[] holders = serviceDescriptorHolderEvent.dispatch().getHandlers();
        Arrays.sort(holders, new PanelOrderComparator(this, null));

        // resources[5] is the composite panel's first argument, and the final true is passed as
        // given; the holder array is used after sorting.
        this.serviceEditor = new CompositeServiceDescriptorPanel(
                resources[5],
                new StringResource(context, titleText).toString(),
                new StringResource(context, descriptionText).toString(),
                holders,
                true
        );

        this.serviceEditor.applyBorder();
        // Both actions get this panel so they can call updateDescriptor, resetDescriptor or
        // getServiceDescriptor on it.
        this.applyAction = new ServiceDescriptorAction(context, this);
        this.cancelAction = new ContextDelegateAction(context, this);
        initLayout();

        // The starting descriptor is set only after the layout is built, once the editor is in
        // place; a null descriptor is passed through as is.
        this.serviceEditor.setServiceDescriptor(this.selectedDescriptor);

        if (bl) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getServiceDescriptor() {
        // Yields null while the editor reports invalid input, so callers must handle null both for
        // "no service" and for "input not valid".
        return this.serviceEditor.isCorrect() ? this.serviceEditor.getServiceDescriptor() : null;
    }

    public void updateDescriptor() {
        // Copies the editor's current descriptor into the baseline without checking isCorrect.
        this.selectedDescriptor = this.serviceEditor.getServiceDescriptor();
    }

    public void resetDescriptor() {
        this.serviceEditor.setServiceDescriptor(this.selectedDescriptor);
    }

    private void initLayout() {
        setLayout(new BorderLayout());
        // resources[3] and resources[4] are the BorderLayout positions for the editor and the
        // button row.
        add(this.serviceEditor, resources[3]);
        add(createButtonPanel(), resources[4]);
    }

    private JComponent createButtonPanel() {
        JButton applyButton = new JButton(this.applyAction);
        JButton cancelButton = new JButton(this.cancelAction);
        // Equal widths keep the apply and cancel buttons aligned whatever their localized labels.
        UITools.makeSameWidth(applyButton, cancelButton);
        // MigLayout takes layout, column and row constraints in that order; here they are
        // resources[0], resources[2] and an empty string.
        JPanel panel = new JPanel(new MigLayout(resources[0], resources[2], ""));
        panel.add(applyButton, resources[1]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createButtonsBorder());
        return panel;
    }

    private ServiceDescriptor findServiceDescriptor(DomainDescriptor domainDescriptor) {
        // Eight authentication descriptor types are searched; only the first entry of the returned
        // array is used, so when several match, the one that wins depends on the order
        // findServiceDescriptors returns.
        ServiceDescriptor[] descriptors = domainDescriptor.findServiceDescriptors(new Class[]{
                AccountAuthenticationServiceDescriptor.class,
                DBAuthenticationServiceDescriptor.class,
                DBAccessAuthenticationServiceDescriptor.class,
                LDAPAuthenticationServiceDescriptor.class,
                LDAPAccessAuthenticationServiceDescriptor.class,
                CustomAuthenticationServiceDescriptor.class,
                NtlmServiceDescriptor.class,
                PamAuthenticationServiceDescriptor.class});
        return descriptors.length > 0 ? descriptors[0] : null;
    }

    static {
        // Every text and layout constant is set once, when the class is initialized, and the array
        // indices used above depend on the order of this list.
        descriptionText = decodeString(xorChars(""));
        titleText = decodeString(xorChars(""));
        resources = new String[]{decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};
    }

    /**
     * A one-character input is XORed with 37, the fifth-slot key of the decoder; other lengths are
     * returned unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char)(chars[index] ^ 37);
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decodeString(char[] chars) {
        // Keys cycle 87, 50, 70, 93, 37 by index mod 5; for example, index 4 uses 37. The text is
        // interned.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 87;
                    break;
                }
                case 1: {
                    key = 50;
                    break;
                }
                case 2: {
                    key = 70;
                    break;
                }
                case 3: {
                    key = 93;
                    break;
                }
                default: {
                    key = 37;
                }
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
