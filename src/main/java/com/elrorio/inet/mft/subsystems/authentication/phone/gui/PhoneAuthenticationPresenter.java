/*
 * Listener that drives a PhoneAuthenticationView for one domain. On init and cancel it stores or
 * reuses the view's descriptor and shows the first subview that accepts it. On submit it lets the
 * chosen subview produce a new descriptor, which replaces the stored one. A later cancel therefore
 * returns to the last successful submit.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ManagedService;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class PhoneAuthenticationPresenter implements PhoneAuthenticationView$Listener {

    private final EventContext context;
    private final String domainName;

    public PhoneAuthenticationPresenter(EventContext context, String domainName) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void onInit(PhoneAuthenticationView view, ServiceDescriptor descriptor) {
        view.setDescriptor(descriptor);
        setSubview(view, descriptor);
    }

    public void onSubviewSelected(PhoneAuthenticationView view, String selectedItem) {
        view.showSubview(selectedItem);
    }

    /**
     * The subview name is recorded only after the returned descriptor is stored; if submit throws,
     * neither value changes.
     */
    public void onSubmit(PhoneAuthenticationView view, ManagedService subview) {
        try {
            view.setDescriptor(subview.submit(context, domainName, view.getDescriptor()));
            view.setSubviewName(subview.getName());
        } catch (Exception e) {
        }
    }

    /**
     * Repeats the init selection against the last stored descriptor.
     */
    public void onCancel(PhoneAuthenticationView view) {
        setSubview(view, view.getDescriptor());
    }

    /**
     * Tries subviews in getSubviews() order and stops at the first whose init returns true,
     * recording and showing it. If none accepts, the result is false and the shown subview stays
     * as it was.
     */
    private boolean setSubview(PhoneAuthenticationView view, ServiceDescriptor descriptor) {
        boolean result = false;
        for (ManagedService subview : view.getSubviews()) {
            if (!(result = subview.init(descriptor))) {
                continue;
            }

            view.setSubviewName(subview.getName());
            view.showSubview(subview.getName());
            break;
        }

        return result;
    }
}
