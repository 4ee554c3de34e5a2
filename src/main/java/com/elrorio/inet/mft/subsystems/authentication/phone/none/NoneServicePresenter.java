/*
 * Presenter for the no-service panel. It accepts initialisation only when no descriptor exists. On
 * submit, it runs a DeleteServiceTask for the named service, using the view's progress dialog. The
 * public static counter is read by the panel and updated by the delete task.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

import java.util.concurrent.ExecutionException;

public class NoneServicePresenter implements NoneServiceView$Listener {
    public static int counter;

    /**
     * Returns true only when the descriptor is null.
     */
    public boolean onInit(NoneServiceView view, ServiceDescriptor descriptor) {
        return descriptor == null;
    }

    public ServiceDescriptor onSubmit(NoneServiceView view, EventContext eventContext, final String name, final ServiceDescriptor descriptor) throws Exception {
        try {
            DeleteServiceTask.run(
                    new com.elrorio.inet.mft.management.DeleteServiceTask(eventContext, name, descriptor),
                    view.operationView()
            );
        } catch (ExecutionException e) {
            // The error is fired as an ErrorEvent on the context before being rethrown, so it is
            // both published and returned to the caller.
            new ErrorEvent(eventContext, e, true).fire();
            throw e;
        }

        // A successful delete leaves no descriptor, so null is the result.
        return null;
    }
}
