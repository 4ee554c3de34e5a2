/*
 * Form panel for editing an SFTP service descriptor through an editable host combo, a port
 * spinner, an authentication type combo and a key alias combo. getServiceDescriptor builds a new
 * descriptor from the current inputs, and setServiceDescriptor loads an existing one into them.
 * isCorrect checks the host before the caller uses the result. Label texts, layout constraints and
 * messages all come from the static strings table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class SftpServicePanel extends ContextPanel implements ServiceDescriptorHolder {

    /**
     * Port shown by the spinner until a descriptor is loaded.
     */
    private static final int defaultPort = 22;

    private final JLabel hostLabel = new MarkedLabel();
    /**
     * Java runs this initializer after the super(context) call and before the constructor body.
     * getLocalAddresses therefore runs once per panel, before the combo is made editable.
     */
    private final JComboBox hostCombo = new JComboBox(getLocalAddresses());
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel authTypeLabel;
    private final JComboBox authTypeCombo;

    private final JLabel keyAliasLabel;
    private final JComboBox keyAliasCombo;

    public SftpServicePanel(EventContext context, String[] keyAliases) {
        super(context);

        // Editable so that a host missing from the local address list can be typed in.
        hostCombo.setEditable(true);

        portLabel = new MarkedLabel();
        // The spinner accepts ports 1 through 65535 and starts at 22.
        portSpinner = new PortSpinner(1L, 65535L, defaultPort);

        authTypeLabel = new JLabel();
        authTypeCombo = new JComboBox(SftpServiceDescriptor.SUPPORTED_TYPES);

        keyAliasLabel = new JLabel();
        keyAliasCombo = new JComboBox(keyAliases);
        // With an empty alias array the combo is disabled, so no alias can be picked.
        if (keyAliases.length == 0) {
            keyAliasCombo.setEnabled(false);
        }

        setLabelTexts();

        layoutComponents();
    }

    public SftpServicePanel(EventContext context, String[] keyAliases,
                            SftpServiceDescriptor descriptor) {
        
        // Builds the empty form first, then loads the descriptor into it, overwriting the defaults
        // such as port 22.
        this(context, keyAliases);

        setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof SftpServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        // Creates a new descriptor on each call from the four current selections. The host may be
        // free text typed into the editable combo.
        return new SftpServiceDescriptor(hostCombo.getSelectedItem().toString(),
                                         portSpinner.getIntValue(),
                                         authTypeCombo.getSelectedItem().toString(),
                                         keyAliasCombo.getSelectedItem().toString());
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        // Only SftpServiceDescriptor is accepted; any other type makes this cast throw
        // ClassCastException, so callers check accepts first.
        SftpServiceDescriptor sftpDescriptor = (SftpServiceDescriptor) descriptor;

        hostCombo.setSelectedItem(sftpDescriptor.getHost());
        portSpinner.setIntValue(sftpDescriptor.getPort());
        authTypeCombo.setSelectedItem(sftpDescriptor.getAuthenticationType());

        String keyAlias = sftpDescriptor.getKeyAlias();
        // A key alias that StringTools.isValidString rejects leaves the combo on its current
        // selection, for example the first alias of a new panel.
        if (StringTools.isValidString(keyAlias)) {
            keyAliasCombo.setSelectedItem(keyAlias);
        }
    }

    public void destroy() {
    }

    public boolean isCorrect() {
        try {
            // Only the host is verified. Text that trims to nothing, such as "   ", raises a
            // VerificationException carrying the message at strings[1].
            ComponentVerifier.isTrue(hostCombo.getSelectedItem().toString().trim().length() !=
                            0, hostCombo, strings[1]);
            
            return true;
        }
        catch (VerificationException e) {
            // Shows a notification titled by strings[0] with the failure message, then moves focus
            // to the failing component so the user can correct it.
            new Notification(context, strings[0], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        return strings[2];
    }

    private void setLabelTexts() {
        hostLabel.setText(new StringResource(context, strings[12]).toString());
        portLabel.setText(new StringResource(context, strings[9]).toString());
        authTypeLabel.setText(new StringResource(context, strings[11]).toString());
        keyAliasLabel.setText(new StringResource(context,
                                                 strings[10]).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The scroll pane keeps the form reachable when the panel is smaller than the form.
        add(new JScrollPane(createFormPanel()),
            strings[13]);
    }

    private JPanel createFormPanel() {
        // Empty layout constraints, with the column and row constraints taken from strings[6] and
        // strings[5].
        JPanel panel = new JPanel(new MigLayout("", strings[6],
                                                strings[5]));
        panel.add(hostLabel);
        panel.add(hostCombo,
                  strings[8]);
        panel.add(portLabel);
        panel.add(portSpinner,
                  strings[7]);
        panel.add(authTypeLabel);
        panel.add(authTypeCombo,
                  strings[7]);
        panel.add(keyAliasLabel);
        panel.add(keyAliasCombo);

        return panel;
    }

    /**
     * Builds a TreeSet holding strings[4] plus every address of every interface reported by the
     * ConfigurationCache. The result is sorted and free of duplicates. If any step throws, the
     * returned array holds only strings[3].
     */
    public String[] getLocalAddresses() {
        try {
            NetworkInterfaceInfo[] infos =
                    ConfigurationCache.getInstance(context).getNetworkInterfaces();
            // TreeSet keeps the entries in natural string order and drops repeats, so an address
            // reported by two interfaces appears once.
            Set addresses = new TreeSet();
            addresses.add(strings[4]);
            for (int i = 0; i < infos.length; i++) {
                addresses.addAll(Arrays.asList(infos[i].getAddresses()));
            }
            return (String[]) addresses.toArray(new String[addresses.size()]);
        }
        catch (Throwable e) {
            return new String[] { strings[3] };
        }
    }

    private static final String[] strings = {
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars(""))};

// Scrambler ------------------------------------------------------------------

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= (char) 78;
        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions, then interns the
     * result. toChars first applies one extra XOR when the input is a single char.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0, size = chars.length; i < size; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 35 : i % 5 == 1 ? 70 : i % 5 == 2 ? 39 : i % 5 == 3 ? 31 : 78);
        return new String(chars).intern();
    }
}
