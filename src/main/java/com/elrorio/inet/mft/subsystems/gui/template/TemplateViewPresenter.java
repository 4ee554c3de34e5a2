/*
 * Drives the template form. createTemplate and editTemplate blank every field, editTemplate then
 * copies an existing AccountTemplate in, and both open the view and wait for it to return. The
 * submit and cancel callbacks record the outcome on the view and hide it. The caller then gets
 * view.getTemplate() or a CancelledException. Adding a variable opens a separate variable chooser,
 * and the chosen name is decorated and inserted into the form.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableDialog;
import com.elrorio.inet.mft.subsystems.gui.variable.VariablePresenter;
import com.elrorio.inet.mft.subsystems.gui.variable.VisualVariablePresenter;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class TemplateViewPresenter implements TemplatePresenter, TemplateView.Listener,
                                              VariablePresenter.Listener {

    private final TemplateView view;

    private final VariablePresenter variablePresenter;

    public TemplateViewPresenter(TemplateView view) {
        Assert.notNull(view);
        this.view = view;
        // Each presenter owns one variable chooser, built around a fresh VariableDialog, and
        // reuses it for every onAddVariable.
        variablePresenter = new VisualVariablePresenter(new VariableDialog());
    }

    public AccountTemplate createTemplate() throws CancelledException {
        // Reset first so values from an earlier create or edit on the same view do not leak into a
        // new template.
        clearView();
        view.setVisible(this);
        // Reached only after the view has closed, with the flag already set by onSubmit or
        // onCancel.
        if (view.isCancelled()) {
            throw new CancelledException();
        }
        return view.getTemplate();
    }

    public AccountTemplate editTemplate(AccountTemplate account) throws CancelledException {
        boolean flag = TemplateDialog.flag;
        clearView();
        // Fields the account lacks keep the blanks from clearView; for example, a template without
        // a phone shows empty phone code and number.
        setTemplate(account);
        view.setVisible(this);
        if (view.isCancelled()) {
            throw new CancelledException();
        }
        AccountTemplate getter = view.getTemplate();
        if (AbstractEvent.toggled) {
            TemplateDialog.flag = !flag;
        }
        return getter;
    }

    public void onSubmit(TemplateView view) {
        // Record the outcome before hiding, because hiding lets the waiting setVisible call return
        // and the caller reads isCancelled straight away.
        view.setCancelled(false);
        view.setUnvisible();
    }

    public void onCancel(TemplateView view) {
        view.setCancelled(true);
        view.setUnvisible();
    }

    public void onAddVariable(TemplateView view) {
        // The chosen name comes back through onCompleted; a cancelled choice ends in onCancelled
        // and leaves the form unchanged.
        variablePresenter.selectVariable(this, Variables.TEMPLATE_VARIABLES);
    }

    public void onOwnerSelected(TemplateView view, boolean selected) {
        view.setOwnerEnabled(selected);
    }

    public void onKeyListElementChanged(TemplateView view, int selectedIndex) {
        view.selectKeyListElement(selectedIndex);
    }

    public void onCompleted(VariablePresenter presenter, String variable) {
        // The raw name is passed through Variables.decorate before it reaches the form.
        view.addVariable(Variables.decorate(variable));
    }

    public void onCancelled(VariablePresenter presenter) {
    }

    private void clearView() {
        view.setName("");
        view.setUsername("");
        view.setOwnerSelected(false);
        view.setOwnerEnabled(false);
        view.setBindedKeys(new String[]{});
        view.setEmailAddress("");
        view.setPhoneCode("");
        view.setPhoneNumber("");
    }

    /**
     * Expects a non-null account. Phone code and number are copied only when a phone object is
     * present, because both are read from it.
     */
    private void setTemplate(AccountTemplate account) {
        view.setName(account.getName());
        view.setUsername(account.getUsername());
        view.setOwner(account.getOwner());
        view.setBindedKeys(account.getBindedKeys());
        view.setEmailAddress(account.getEmailAddress());
        if (account.getPhone() != null) {
            view.setPhoneCode(account.getPhone().getCode());
            view.setPhoneNumber(account.getPhone().getNumber());
        }
    }

}
