/*
 * Builds a form for an FTP service: an editable host combo preloaded with local addresses, a port
 * spinner, a type choice and a key-alias choice. setServiceDescriptor copies a descriptor into
 * these controls and getServiceDescriptor builds a fresh descriptor from their current values, so
 * data round-trips only through the widgets. isCorrect checks that the host is not blank and
 * reports a blank host through a notification. Label texts and layout constraints come from a
 * static string table built when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class FtpServicePanel extends ContextPanel implements ServiceDescriptorHolder {

    /**
     * Initial spinner value until a descriptor is applied; the spinner itself limits the port to
     * 1..65535.
     */
    private final static int defaultPort = 21;
    
    private final JLabel         hostLabel;
    private final JComboBox      hostField; //host name/ip
    private final JLabel         portLabel;
    private final PortSpinner    portSpinner;
    private final JLabel         typeLabel;
    private final JComboBox      typeField;
    private final JLabel         keyAliasLabel;
    private final JComboBox      keyAliasField;
    private String[]             keyAliases;
    
    public FtpServicePanel(EventContext context, String[] keyAliases) {
        super(context);
        // Read once here and acted on after the components are built.
        int mode = GuiFlags.mode;
        
        this.hostLabel = new MarkedLabel();
        
        String[] addresses = getLocalAddresses();
        // Editable, so a host that is not among the listed local addresses can still be typed.
        this.hostField = new JComboBox(addresses);
        hostField.setEditable(true);
        this.portLabel = new MarkedLabel();
        this.portSpinner = new PortSpinner(1L, 65535L, defaultPort);
        this.typeLabel = new JLabel();
        // With no key aliases the type list holds a single fixed entry from the string table and
        // is disabled, so only that entry can be chosen; the empty alias combo below is disabled
        // likewise.
        this.typeField = new JComboBox(keyAliases.length > 0 ? FtpServiceDescriptor.SUPPORTED_TYPES : new String[] { strings[4] });
        if (keyAliases.length == 0) {
            typeField.setEnabled(false);   
        }
        this.keyAliasLabel = new JLabel();
        this.keyAliasField = new JComboBox(keyAliases);
        if (keyAliases.length == 0) {
            keyAliasField.setEnabled(false);
        }

        setLabelTexts();
        layoutComponents();
        // When GuiFlags.mode is non-zero, each construction flips the shared static
        // AbstractEvent.toggled flag, so its value depends on how many such panels have been
        // built; PathPropertyEditor reads that flag.
        if (mode != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public FtpServicePanel(EventContext context, String[] keyAliases, FtpServiceDescriptor serviceDescriptor) {
        this(context, keyAliases);
        // Runs after the delegated constructor, so every control it writes already exists.
        setServiceDescriptor(serviceDescriptor);
    }

    public boolean accepts(ServiceDescriptor d) {
        return d instanceof FtpServiceDescriptor;
    }

    /**
     * Host and type are taken as their string form; the key alias becomes null when nothing is
     * selected, as with an empty alias list.
     */
    public ServiceDescriptor getServiceDescriptor() {
        // create valid descriptor
        return new FtpServiceDescriptor(
            this.hostField.getSelectedItem().toString(), 
            this.portSpinner.getIntValue(), 
            this.typeField.getSelectedItem().toString(),
            this.keyAliasField.getSelectedItem() != null ? this.keyAliasField.getSelectedItem().toString() : null
        );
    }

    public void setServiceDescriptor(ServiceDescriptor d) {
        // Unchecked cast: a descriptor for which accepts returns false throws ClassCastException
        // here.
        FtpServiceDescriptor descriptor = (FtpServiceDescriptor)d;
        this.hostField.setSelectedItem(descriptor.getHost());
        this.portSpinner.setIntValue(descriptor.getPort());
        this.typeField.setSelectedItem(descriptor.getType());
        // A null alias leaves the current alias selection untouched instead of clearing it.
        if (descriptor.getKeyAlias() != null) {
            this.keyAliasField.setSelectedItem(descriptor.getKeyAlias());
        }
    }

    public void destroy() {
        // ignore
    }

    /**
     * Only the host is checked: it must be non-empty after trimming, so a host of spaces fails.
     */
    public boolean isCorrect() {
        try {
            // check host
            ComponentVerifier.isTrue(this.hostField.getSelectedItem().toString().trim().length() != 0, this.hostField, strings[3]);
            
            return true;
        }
        catch (VerificationException e) {
            // On failure the verification message is shown in a notification, focus moves to the
            // offending component, and false is returned.
            new Notification(this.context, strings[2], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return strings[5];
    }
    
    /***********************************
     * PRIVATE METHODS 
     ***********************************/

    private void setLabelTexts() {
        this.hostLabel.setText((new StringResource(this.context, strings[10])).toString());
        this.portLabel.setText((new StringResource(this.context, strings[13])).toString());
        this.typeLabel.setText((new StringResource(this.context, strings[12])).toString());
        this.keyAliasLabel.setText((new StringResource(this.context, strings[11])).toString());
    }

    private void layoutComponents() {
        // create content
        this.setLayout(new BorderLayout());
        // The scrollable form and the button row are added with BorderLayout constraints taken
        // from the string table.
        this.add(new JScrollPane(createFormPanel()), strings[0]);
        this.add(createButtonsPanel(), strings[1]);
    }

    /**
     * MigLayout gets its column and row constraints from the string table; each label is added
     * just before its control, and only the key-alias control uses default cell constraints.
     */
    private JPanel createFormPanel() {
        /// create panel with layout
        JPanel p = new JPanel(new MigLayout("", strings[7], strings[9]));

        // host (ip)
        p.add(this.hostLabel);
        p.add(this.hostField, strings[8]);
        
        // port
        p.add(this.portLabel);
        p.add(this.portSpinner, strings[6]);
        
        p.add(this.typeLabel);
        p.add(this.typeField, strings[6]);
        
        p.add(this.keyAliasLabel);
        p.add(this.keyAliasField);
        
        return p;
    }

    private JPanel createButtonsPanel() {
        // A button row built from an empty array, so it holds no buttons.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }
    
    /**
     * Uses a TreeSet so the offered addresses come out sorted and without duplicates, and one
     * fixed entry from the string table is always present. Any failure, including from the
     * configuration cache, yields a one-element array holding a fallback entry instead of
     * throwing.
     */
    public String[] getLocalAddresses() {
        int mode = GuiFlags.mode;
        try {
            NetworkInterfaceInfo[] interfaces = ConfigurationCache.getInstance(this.context).getNetworkInterfaces();
            Set<String> addresses = new TreeSet<String>();
            addresses.add(strings[14]);
            for (int i = 0; i < interfaces.length; i++) {
                addresses.addAll(Arrays.asList(interfaces[i].getAddresses()));
                // With a non-zero mode only the first interface's addresses are collected.
                if (mode != 0) {
                    break;
                }
            }
            return (String[])addresses.toArray(new String[addresses.size()]);
        }
        catch (Throwable t) {
            return new String[] { strings[15] };
        }
    }

    /***********************************
     * STRING ENCODING SUPPORT 
     ***********************************/
    
    private final static String[] strings = new String[] {
        decodeChars(encodeChars("")), 
        decodeChars(encodeChars("")), 
        decodeChars(encodeChars("")), 
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")), 
        decodeChars(encodeChars("")), 
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")), 
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")),
    };

    /**
     * Changes a string only when it is exactly one character long, XORing that character with 36;
     * other lengths pass through unchanged.
     */
    private static char[] encodeChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length != 1) return chars;
        chars[0] ^= 36;
        return chars;
    }

    /**
     * XORs each character with a key picked by its index mod 5, e.g. index 7 gives 7 % 5 = 2 and
     * key 28, then interns the result so equal table entries share one instance.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 89;
                    break;

                case 1:
                    chars[i] ^= 94;
                    break;

                case 2:
                    chars[i] ^= 28;
                    break;

                case 3:
                    chars[i] ^= 50;
                    break;

                default:
                    chars[i] ^= 36;
                    break;
            }
        }

        return new String(chars).intern();
    }
}
