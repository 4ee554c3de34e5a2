/*
 * A managed service that can also supply a Swing component; only subviews of this type are listed
 * and shown as cards in PhoneAuthenticationPanel.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ManagedService;

import javax.swing.JComponent;

public interface PhoneAuthenticationPanel$JComponentSubview extends ManagedService {
    JComponent asJComponent();
}
