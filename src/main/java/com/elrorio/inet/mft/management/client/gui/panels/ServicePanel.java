/*
 * Edits a WebConfiguration through a form. The form covers HTTP and HTTPS listeners (each with an
 * enable box, an address and a port), the key alias, excluded ciphers, several boolean options and
 * a default domain. setConfiguration copies every setting into the widgets, and getConfiguration
 * builds a new WebConfiguration from their current state, so the two form a round trip. Address
 * choices come from the network interfaces known to ConfigurationCache, with a fallback list if
 * that lookup fails. isCorrect checks that a default domain is given when the domain field is
 * hidden, and when that check fails it shows a notification and moves focus to the empty field.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.ControlFlags;
import com.elrorio.inet.mft.management.client.gui.AtLeastOneSelectedListener;
import com.elrorio.inet.mft.management.client.gui.ConfigurationCache;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class ServicePanel extends ContextPanel implements Verifiable {

    private final JCheckBox httpCheckBox;
    private final JComboBox httpAddressCombo;
    private final JLabel httpAddressLabel;
    private final PortSpinner httpPortSpinner;
    private final JCheckBox httpsCheckBox;
    private final JComboBox httpsAddressCombo;
    private final JLabel httpsAddressLabel;
    private final PortSpinner httpsPortSpinner;
    private final JLabel keyAliasLabel;
    private final JComboBox keyAliasCombo;
    private final JLabel excludedCiphersLabel;
    private final ListPanel cipherList;
    private final JCheckBox lostPasswordCheckBox;
    private final JCheckBox redirectHttpCheckBox;
    private final JCheckBox domainHiddenCheckBox;
    private final JLabel defaultDomainLabel;
    private final JTextField defaultDomainField;
    private final JCheckBox clientCertRequiredCheckBox;

    /**
     * keyAliases and ciphers fill the alias combo and the cipher list. keyAliases must not be
     * null, because its length is read. getNetworkAddresses runs before any field is assigned, and
     * it needs only the context set by the superclass.
     */
    public ServicePanel(EventContext context, String[] keyAliases, String[] ciphers) {
        super(context);
        boolean flag = ControlFlags.flag;

        String[] networkAddresses = getNetworkAddresses();

        httpCheckBox = new JCheckBox();
        // The combo is editable, so an address not on the list can be typed. Both address combos
        // are built from the same array, which always has at least one entry.
        httpAddressCombo = new JComboBox(networkAddresses);
        httpAddressCombo.setEditable(true);
        httpAddressLabel = new JLabel();
        httpPortSpinner = new PortSpinner();

        httpsCheckBox = new JCheckBox();
        httpsAddressCombo = new JComboBox(networkAddresses);
        httpsAddressCombo.setEditable(true);
        httpsAddressLabel = new JLabel();
        httpsPortSpinner = new PortSpinner();

        keyAliasLabel = new JLabel();
        keyAliasCombo = new JComboBox(keyAliases);
        // With no key alias available, the HTTPS checkbox and the alias combo start disabled.
        if (keyAliases.length == 0) {
            httpsCheckBox.setEnabled(false);
            keyAliasCombo.setEnabled(false);
        }

        lostPasswordCheckBox = new JCheckBox();
        redirectHttpCheckBox = new JCheckBox();

        excludedCiphersLabel = new JLabel();
        cipherList = new ListPanel(this.context, ciphers, false);
        new AtLeastOneSelectedListener(cipherList.getList(), this.context);

        domainHiddenCheckBox = new JCheckBox();
        defaultDomainLabel = new JLabel();
        defaultDomainField = new JTextField();
        clientCertRequiredCheckBox = new JCheckBox();

        initTexts();
        layoutComponents();
        if (AbstractEvent.toggled) {
            ControlFlags.flag = !flag;
        }
    }

    /**
     * The address combos give back either the typed text or the chosen item. The alias falls back
     * to an empty string when nothing is selected. Excluded ciphers are the entries left
     * unselected in the cipher list. Domain visibility is the inverse of the hidden checkbox.
     */
    public WebConfiguration getConfiguration() {
        return new WebConfiguration(
            httpCheckBox.isSelected(), httpAddressCombo.getSelectedItem().toString(), httpPortSpinner.getIntValue(),
            httpsCheckBox.isSelected(), httpsAddressCombo.getSelectedItem().toString(), httpsPortSpinner.getIntValue(),
            keyAliasCombo.getSelectedItem() != null ? keyAliasCombo.getSelectedItem().toString() : "", cipherList.getUnselectedElements(),
            lostPasswordCheckBox.isSelected(),
            redirectHttpCheckBox.isSelected(),
            !domainHiddenCheckBox.isSelected(), defaultDomainField.getText(), clientCertRequiredCheckBox.isSelected()
        );
    }

    /**
     * The enabled state of each address, port and alias widget is set straight from the matching
     * enabled flag, together with its checkbox, so the form matches the configuration even before
     * any checkbox event fires.
     */
    public void setConfiguration(WebConfiguration configuration) {
        httpAddressCombo.setSelectedItem(configuration.getHttpAddress());
        httpAddressCombo.setEnabled(configuration.getHttpEnabled());
        httpPortSpinner.setIntValue(configuration.getHttpPort());
        httpPortSpinner.setEnabled(configuration.getHttpEnabled());
        httpCheckBox.setSelected(configuration.getHttpEnabled());

        httpsAddressCombo.setSelectedItem(configuration.getHttpsAddress());
        httpsAddressCombo.setEnabled(configuration.getHttpsEnabled());
        httpsPortSpinner.setIntValue(configuration.getHttpsPort());
        httpsPortSpinner.setEnabled(configuration.getHttpsEnabled());
        httpsCheckBox.setSelected(configuration.getHttpsEnabled());

        String keyAlias = configuration.getKeyAlias();
        // A null alias picks the first available alias when there is one. Otherwise the given
        // alias is selected, and since this combo is not editable, JComboBox ignores a name that
        // is not in its list and keeps the current selection.
        if (keyAlias == null && keyAliasCombo.getItemCount() > 0) {
            keyAliasCombo.setSelectedIndex(0);
            if (ControlFlags.flag) {
                keyAliasCombo.setSelectedItem(keyAlias);
            }
        } else {
            keyAliasCombo.setSelectedItem(keyAlias);
        }
        keyAliasCombo.setEnabled(configuration.getHttpsEnabled());

        // Entries named as excluded are shown unselected, the reverse of how getConfiguration
        // reads them back.
        cipherList.setUnselectedElements(configuration.getExcludedCiphers());
        lostPasswordCheckBox.setSelected(configuration.getLostPasswordEnabled());
        redirectHttpCheckBox.setSelected(configuration.getRedirectHttp());
        // The checkbox means the domain is hidden, so it is set to the inverse of the visibility
        // flag.
        domainHiddenCheckBox.setSelected(!configuration.getDomainVisible());
        defaultDomainField.setText(configuration.getDefaultDomain());
        clientCertRequiredCheckBox.setSelected(configuration.isClientCertificateRequired());
    }

    /**
     * The default domain field is checked only while the domain is hidden. Otherwise the form
     * always passes.
     */
    @Override
    public boolean isCorrect() {
        try {
            if (domainHiddenCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(defaultDomainField, strings[1]);
            }
        } catch (VerificationException ex) {
            new Notification(context, strings[2], ex.getMessage()).show();
            // Focus moves to the component that failed the check, as carried by the exception, so
            // the user lands on the field to fix.
            ex.getComponent().requestFocusInWindow();
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    private void initTexts() {
        httpCheckBox.setText(new StringResource(context, strings[6]).toString());
        httpAddressLabel.setText(new StringResource(context, strings[7]).toString());

        httpsCheckBox.setText(new StringResource(context, strings[9]).toString());
        httpsAddressLabel.setText(new StringResource(context, strings[7]).toString());

        keyAliasLabel.setText(new StringResource(context, strings[10]).toString());

        excludedCiphersLabel.setText(new StringResource(context, strings[8]).toString());

        lostPasswordCheckBox.setText(new StringResource(context, strings[4]).toString());
        redirectHttpCheckBox.setText(new StringResource(context, strings[3]).toString());
        domainHiddenCheckBox.setText(new StringResource(context, strings[12]).toString());
        defaultDomainLabel.setText(new StringResource(context, strings[5]).toString());

        clientCertRequiredCheckBox.setText(new StringResource(context, strings[11]).toString());
    }

    /**
     * Each EnablingController is given an enable checkbox together with the widgets for that
     * listener. The HTTPS group also includes the key alias combo.
     */
    private void layoutComponents() {
        new EnablingController(httpCheckBox, httpAddressCombo, httpPortSpinner);
        new EnablingController(httpsCheckBox, httpsAddressCombo, httpsPortSpinner, keyAliasCombo);
        // Three columns keep both port spinners narrow.
        httpPortSpinner.setColumns(3);
        httpsPortSpinner.setColumns(3);

        JScrollPane scroller;
        // The listener settings go into an inner MigLayout panel, which then sits in the first
        // cell of the outer panel above the cipher list and the domain options.
        JPanel panel2 = new JPanel(new MigLayout(strings[14], strings[19]));
        panel2.add(httpCheckBox);
        panel2.add(httpAddressCombo, strings[23]);
        panel2.add(httpAddressLabel);
        panel2.add(httpPortSpinner);
        panel2.add(httpsCheckBox);
        panel2.add(httpsAddressCombo, strings[23]);
        panel2.add(httpsAddressLabel);
        panel2.add(httpsPortSpinner);
        panel2.add(keyAliasLabel, strings[17]);
        panel2.add(keyAliasCombo, strings[24]);
        panel2.add(redirectHttpCheckBox, strings[20]);
        panel2.add(clientCertRequiredCheckBox, strings[15]);

        JPanel panel1 = new JPanel(new MigLayout(strings[21], strings[25]));
        panel1.add(panel2, strings[23]);
        panel1.add(excludedCiphersLabel);
        panel1.add(cipherList, strings[18]);
        panel1.add(lostPasswordCheckBox);
        panel1.add(domainHiddenCheckBox);
        panel1.add(defaultDomainLabel, strings[16]);
        panel1.add(defaultDomainField, strings[13]);

        setLayout(new BorderLayout(0, 0));

        // The whole form scrolls inside a borderless scroll pane, so a small window can still
        // reach every field.
        scroller = new JScrollPane(panel1);
        scroller.setBorder(BorderFactory.createEmptyBorder());
        add(scroller, strings[22]);
    }

    /**
     * The TreeSet drops duplicate addresses that appear on several interfaces and returns them in
     * sorted order, together with one extra fixed entry from the table. Any Throwable from the
     * cache lookup gives a one-entry fallback instead, so the address combos are never empty.
     */
    public String[] getNetworkAddresses() {
        boolean flag = ControlFlags.flag;
        try {
            ConfigurationCache cache = ConfigurationCache.getInstance(context);
            NetworkInterfaceInfo[] interfaces = cache.getNetworkInterfaces();

            Set<String> addresses = new TreeSet<String>();
            addresses.add(strings[27]);
            for (int i = 0; i < interfaces.length; i++) {
                addresses.addAll(Arrays.asList(interfaces[i].getAddresses()));
                if (flag) {
                    break;
                }
            }

            return (String[])addresses.toArray(new String[addresses.size()]);
        } catch (Throwable ex) {
            return new String[] {strings[26]};
        }
    }

    /**
     * Only a one-character input is changed here, with its single char XORed with 0x50; longer
     * inputs are returned as they are.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five constants chosen by its index modulo 5, then
     * interns the result.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= ((i % 5) == 0) ? 100 : (((i % 5) == 1) ? 11 : (((i % 5) == 2) ? 76 : (((i % 5) == 3) ? 28 : 80)));
        }

        return new String(chars).intern();
    }

    /**
     * Built once when the class loads. Entries are used by index as resource keys, layout
     * constraints and fixed address entries.
     */
    private static final String[] strings = new String[] {
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), // 0-2
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), // 3-5
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), // 6-8
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), // 9-11
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), // 12-14
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), // 15-17
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), // 18-20
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), // 21-23
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), // 24-26
        decryptString(toXorChars("")) // 27
    };
}
