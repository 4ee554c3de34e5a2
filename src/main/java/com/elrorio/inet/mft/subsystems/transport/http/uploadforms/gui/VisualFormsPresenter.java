package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.CollectionTools;

import java.util.Collection;

/**
 * Edits the list of upload forms in its dialog: adds, edits and deletes forms.
 */
public class VisualFormsPresenter implements FormsPresenter, FormsView.Listener, FormPresenter.Listener {

    private final FormsView view;
    private final FormPresenter formPresenter;
    private FormsPresenter.Listener listener;

    public VisualFormsPresenter(FormsView view, FormPresenter formPresenter) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(formPresenter);
        this.formPresenter = formPresenter;
    }

    public void showForms(Form[] forms, FormsPresenter.Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        view.setForms(forms != null ? forms : new Form[0]);
        view.show(this);
    }

    public void onSubmit(FormsView view) {
        this.view.hide();
        listener.onCompleted(this, view.getForms());
    }

    public void onCancel(FormsView view) {
        this.view.hide();
        listener.onCancelled(this);
    }

    public void onAdd(FormsView view) {
        Collection<String> names = CollectionTools.newLinkedList();
        for (Form form : view.getForms()) {
            names.add(form.getName());
        }
        formPresenter.newForm(names, this);
    }

    public void onEdit(FormsView view, Form form, int row) {
        formPresenter.editForm(form, this);
    }

    public void onDelete(FormsView view, Form form, int row) {
        try {
            view.confirmDeletion(form);
            view.delete(row);
        } catch (CancellationException e) {
        }
    }

    public void onNewCompleted(FormPresenter presenter, Form form) {
        view.add(form);
    }

    public void onEditCompleted(FormPresenter presenter, Form form) {
        view.replace(form);
    }

    public void onCancelled(FormPresenter presenter) {
    }
}
