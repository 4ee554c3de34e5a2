/*
 * Shows a domain's password policy as a named item with one policy tab and a button row, whose two
 * actions also back its popup menu. It starts from the domain's password service descriptor, or a
 * new default one when the domain has none, and listens for LoginEvent on the context until
 * destroy unbinds it. For a login naming this item, the password is checked against the held
 * descriptor and the first failed rule is set on the event as an error object. loadDescriptor and
 * saveDescriptor move policy values between that held descriptor and the policy panel's fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor$BadPasswordException;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor$PasswordRepeatedException;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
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

public class PasswordServicePanel extends NamedItem implements ConfigurationEventHandler {

    public static boolean enabled;
    
    /**
     * Shared by every instance and loaded once when the class initialises.
     */
    private static final Icon icon;
    private PasswordServiceDescriptor passwordDescriptor;
    private final PasswordPolicyPanel passwordPanel;
    private final Action resetAction;
    private final Action generateAction;
    
    static {
        icon = new ImageIcon(PasswordServicePanel.class.getResource(decodeChars(encodeChars(""))), "");   //NON-NLS
    }
    
    public PasswordServicePanel(EventContext context, DomainDescriptor domain) {
        super(context, domain.getName());
        // findServiceDescriptor never returns null, so the held descriptor and the policy panel
        // always have a policy to work from.
        this.passwordDescriptor = (PasswordServiceDescriptor)findServiceDescriptor(domain);
        this.passwordPanel = new PasswordPolicyPanel(this.context, this.passwordDescriptor);
        // Both actions get this panel to call back into; the same Action instances back the
        // buttons and the popup items, so their enabled state and text are shared.
        this.resetAction = new RunTaskAction2(this.context, this);
        this.generateAction = new SaveDescriptorAction(this.context, this);

        tabbedPane.addTab(this.passwordPanel.toString(), this.passwordPanel);

        JPanel buttonPanel = createButtonPanel();
        this.add(buttonPanel, strings[1]);
        
        // This binding stays in place until destroy is called, so destroy must run when the panel
        // is discarded.
        this.context.bind(LoginEvent.class, this);
    }
    
    public void destroy() {
        this.context.unbind(LoginEvent.class, this);
    }
    
    /**
     * Event handler; validate <password> field specific to this password service.
     */
    public void handleEvent(LoginEvent e) {
        // Only logins whose username equals this item's name are checked; others are ignored.
        if (!e.getUsername().equals(this.name)) return;
        
        // validate new password
        try {
            // Checks run as length, uppercase, lowercase, digit, non-alphanumeric; the first to
            // throw stops the rest. Repetition is checked only when the event's remember flag is
            // set.
            this.passwordDescriptor.assertLengthValid(e.getPassword());
            this.passwordDescriptor.assertUppercaseIncluded(e.getPassword());
            this.passwordDescriptor.assertLowercaseIncluded(e.getPassword());
            this.passwordDescriptor.assertNumericIncluded(e.getPassword());
            this.passwordDescriptor.assertNonAlphaNumericIncluded(e.getPassword());
            if (e.isRemember()) this.passwordDescriptor.assertNotRepeated(e.getPassword(), e.getAccount());
        }
        catch (PasswordServiceDescriptor$BadPasswordException ex) {
            // The error carries the whole policy, minimum length and each required character
            // class, rather than the single rule that failed.
            e.setError(new AccountException(
                this.passwordDescriptor.getMinPasswordLength(), 
                this.passwordDescriptor.isUppercaseRequired(), 
                this.passwordDescriptor.isLowercaseRequired(), 
                this.passwordDescriptor.isNumericRequired(),
                this.passwordDescriptor.isNonAlphaNumericRequired()
            ));
        }
        catch (PasswordServiceDescriptor$PasswordRepeatedException ex) {
            // A repeated password is reported with the configured history length.
            e.setError(new IndexHolder(this.passwordDescriptor.getEqualPasswordsHistoryLength().intValue()));
        }
    }
    
    public ServiceDescriptor getServiceDescriptor() {
        // Builds a fresh descriptor from the current field values, not from the held descriptor.
        return this.passwordPanel.buildDescriptor();
    }

    public void loadDescriptor() {
        // Replaces the held descriptor with one built from the fields; handleEvent checks logins
        // against the held descriptor, so edited rules take effect only after this call.
        this.passwordDescriptor = (PasswordServiceDescriptor)this.passwordPanel.buildDescriptor();
    }

    public void saveDescriptor() {
        // Pushes the held descriptor back into the fields, overwriting any unapplied edits.
        this.passwordPanel.populateFields(this.passwordDescriptor);
    }

    public void showMenu(Component source, int x, int y) {
        /// create menu
        JPopupMenu menu = new JPopupMenu();
        
        // reset
        JMenuItem resetItem = new JMenuItem(this.resetAction);
        // Menu items use the plain style of their font, whatever style the look and feel sets by
        // default.
        resetItem.setFont(resetItem.getFont().deriveFont(Font.PLAIN));
        menu.add(resetItem);
        
        // generate
        JMenuItem generateItem = new JMenuItem(this.generateAction);
        generateItem.setFont(generateItem.getFont().deriveFont(Font.PLAIN));
        menu.add(generateItem);

        // show menu
        menu.show(source, x, y);
    }

    public String getText() {
        return this.toString();
    }

    public Icon getIcon() {
        return icon;
    }
    
    /************************************
     * PRIVATE METHODS 
     ************************************/
    
    private ServiceDescriptor findServiceDescriptor(DomainDescriptor d) {
        ServiceDescriptor descriptor = d.findServiceDescriptor(PasswordServiceDescriptor.class);
        // A domain without a password service gets a new default descriptor instead of null.
        return descriptor != null ? descriptor : new PasswordServiceDescriptor();
    }
    
    private JPanel createButtonPanel() {
        // create buttons
        JButton resetButton = new JButton(this.resetAction);
        JButton generateButton = new JButton(this.generateAction);
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton[] {resetButton, generateButton}, 2);
        // Leaves a 12-pixel gap above the buttons and no other border.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    /************************************
     * STRING ENCODING SUPPORT
     ************************************/

    private final static String[] strings = new String[]{
        decodeChars(encodeChars("")), 
        decodeChars(encodeChars("")),
    };
    /**
     * Changes only a one-character string, XORing that character with 15.
     */
    private static char[] encodeChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length != 1) return chars;
        chars[0] ^= 15;
        return chars;
    }
    /**
     * Keys cycle with the index mod 5, e.g. index 6 gives 6 % 5 = 1 and key 36; the result is
     * interned.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch(i % 5) {
                case 0: chars[i] ^= 42; break;
                case 1: chars[i] ^= 36; break;
                case 2: chars[i] ^= 44; break;
                case 3: chars[i] ^= 38; break;
                default: chars[i] ^= 15; break;
            }
        }
        return new String(chars).intern();
    }
    public String toString() {
        return strings[0];
    }
}
