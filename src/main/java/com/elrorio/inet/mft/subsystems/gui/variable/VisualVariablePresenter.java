/*
 * Connects a VariableView to a VariablePresenter.Listener. selectVariable loads the names into the
 * view and shows it. The view's submit or cancel callback then hides the view and forwards the
 * outcome to the stored listener.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class VisualVariablePresenter implements VariablePresenter, VariableView.Listener {

    private final VariableView view;

    private Listener listener;

    public VisualVariablePresenter(VariableView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void selectVariable(Listener listener, String ... variables) {
        int flag = VariableDialog.flag;
        Assert.notNull(listener);
        // Stored before show because show may block, and the callbacks that use it arrive during
        // that call.
        this.listener = listener;
        view.setVariables(variables);
        view.show(this);
        if (AbstractEvent.toggled) {
            flag++;
            VariableDialog.flag = flag;
        }
    }

    public void onSubmit(VariableView view, String variable) {
        // Hide first so the dialog is closed before the listener acts on the chosen name.
        view.hide();
        listener.onCompleted(this, variable);
    }

    public void onCancel(VariableView view) {
        view.hide();
        listener.onCancelled(this);
    }

}
