/*
 * Callbacks a PhoneAuthenticationView raises for init, subview choice, submit and cancel; each
 * receives the view it came from.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ManagedService;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

public interface PhoneAuthenticationView$Listener {
    void onInit(PhoneAuthenticationView view, ServiceDescriptor descriptor);

    void onSubviewSelected(PhoneAuthenticationView view, String selectedItem);

    void onSubmit(PhoneAuthenticationView view, ManagedService subview);

    void onCancel(PhoneAuthenticationView view);
}
