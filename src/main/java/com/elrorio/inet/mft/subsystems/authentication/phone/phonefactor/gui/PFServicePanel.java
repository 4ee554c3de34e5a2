package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.MftException;
import com.elrorio.inet.mft.management.ReplaceServiceTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneAuthenticationPanel$JComponentSubview;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.util.event.EventContext;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Settings of the phone sign-in service of a domain: license directory, password, international calls.
 * Submitting puts the service in place of the domain's phone service.
 */
public class PFServicePanel extends JPanel implements PhoneAuthenticationPanel$JComponentSubview {

    private final JTextField licenseDirectoryField = new JTextField(30);
    private final JPasswordField passwordField = new JPasswordField(30);
    private final JCheckBox internationalCallsBox = new JCheckBox("Allow international calls");

    public PFServicePanel() {
        super(new GridLayout(0, 2, 6, 6));
        setName("PhoneFactor");
        add(new JLabel("License directory:"));
        add(licenseDirectoryField);
        add(new JLabel("Password:"));
        add(passwordField);
        add(internationalCallsBox);
    }

    public boolean init(ServiceDescriptor descriptor) {
        PFServiceDescriptor pf = descriptor instanceof PFServiceDescriptor ? (PFServiceDescriptor) descriptor : null;
        licenseDirectoryField.setText(pf != null ? pf.getLicenseDirectory() : "");
        passwordField.setText(pf != null ? pf.getPassword() : "");
        internationalCallsBox.setSelected(pf != null && pf.isInternationalCallsAllowed());
        return pf != null;
    }

    public ServiceDescriptor submit(EventContext context, String serviceName, ServiceDescriptor descriptor)
            throws MftException {
        PFServiceDescriptor replacement = new PFServiceDescriptor(licenseDirectoryField.getText(),
            new String(passwordField.getPassword()), internationalCallsBox.isSelected());
        ReplaceServiceTask task = new ReplaceServiceTask(context, serviceName, descriptor, replacement);
        task.run();
        if (task.getError() != null) {
            throw new MftException(task.getError());
        }
        return replacement;
    }

    public JComponent asJComponent() {
        return this;
    }
}
