/*
 * Operations a listener uses to drive the view: list and show subviews, and hold the current
 * descriptor and subview name.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ManagedService;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

public interface PhoneAuthenticationView {

    ManagedService[] getSubviews();

    void showSubview(String selectedItem);

    ServiceDescriptor getDescriptor();

    void setDescriptor(ServiceDescriptor descriptor);

    String getSubviewName();

    void setSubviewName(String subviewName);
}
