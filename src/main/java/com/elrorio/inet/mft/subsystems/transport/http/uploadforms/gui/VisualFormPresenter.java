/*
 * Drives a modal dialog for creating or editing an upload form by filling a FormView, waiting for
 * its callbacks and reporting the finished Form to a FormPresenter.Listener. newForm or editForm
 * must run first, since they set the listener and the edit flag that onSubmit and onCancel rely
 * on. Element add and edit requests go to an ElementPresenter, whose completion callbacks write
 * the result back into the view's element table. Group names are fetched fresh for the domain each
 * time the dialog opens.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.management.client.gui.AccountUtil;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.Transform;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.EventContext;

import java.util.Collection;

public class VisualFormPresenter implements FormPresenter, FormView.Listener, ElementPresenter.Listener {

    private final FormView view;
    private final ElementPresenter elementPresenter;
    private final EventContext context;
    private final String domainName;
    /**
     * Set by newForm or editForm; onSubmit and onCancel dereference it, so calling them before
     * either would fail.
     */
    private FormPresenter.Listener listener;
    /**
     * Chooses which listener callback onSubmit fires and whether validate checks the name against
     * existingForms.
     */
    private boolean edit;
    /**
     * Starts empty and is replaced only by newForm, so after editForm it still holds the names
     * from the last newForm; validate ignores it while editing.
     */
    private Collection<String> existingForms;

    public VisualFormPresenter(FormView view, ElementPresenter elementPresenter, EventContext context, String domainName) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(elementPresenter);
        this.elementPresenter = elementPresenter;
        this.context = context;
        this.domainName = domainName;
        existingForms = CollectionTools.newLinkedList();
    }

    public void newForm(Collection<String> existingForms, FormPresenter.Listener listener) {
        this.existingForms = existingForms;
        this.listener = listener;
        this.edit = false;
        view.setName("");
        view.setNameEditable(true);
        view.setDescription("");
        view.setBatch(true);
        String[] groups = getGroups();
        view.setGroups(groups);
        view.setGroup(null);
        view.setEnabled(true);
        view.setElements(new FormElement[0]);
        view.setNew(true);
        // Shown last so every field is populated before the view starts calling back into this
        // presenter.
        view.show(this);
    }

    public void editForm(Form form, FormPresenter.Listener listener) {
        this.listener = listener;
        this.edit = true;
        view.setName(form.getName());
        // The name is locked while editing, which is why validate skips the duplicate-name check
        // in that mode.
        view.setNameEditable(false);
        view.setDescription(form.getDescription());
        view.setBatch(form.isBatch());
        String[] groups = getGroups();
        view.setGroups(groups);
        view.setGroup(form.getGroup());
        view.setEnabled(form.isEnabled());
        view.setElements(form.getElements());
        view.setNew(false);
        view.show(this);
    }

    public void onSubmit(FormView view) {
        // On a failed check the dialog stays open and the listener hears nothing, so the user can
        // correct the input and submit again.
        if (!validate(view)) {
            return;
        }
        Form form = new Form(view.getName(), view.getDescriptiron(), view.getEnabled(), view.getBatch(), view.getGroup(),
                view.getElements());
        // The view is hidden before the listener is told, so the listener sees a closed dialog.
        this.view.hide();
        if (edit) {
            listener.onEditCompleted(this, form);
        } else {
            listener.onNewCompleted(this, form);
        }
    }

    public void onCancel(FormView view) {
        this.view.hide();
        listener.onCancelled(this);
    }

    public void onAdd(FormView view) {
        // Passes the names of the elements currently in the view's table, collected by
        // existingElements.
        elementPresenter.newElement(existingElements(), this);
    }

    public void onEdit(FormView view, FormElement element, int row) {
        elementPresenter.editElement(element, this);
    }

    public void onDelete(FormView view, FormElement element, int row) {
        try {
            // If confirmDeletion throws CancellationException, delete is skipped and the exception
            // is swallowed, so the row stays.
            view.confirmDeletion(element);
            view.delete(row);
        } catch (CancellationException e) {
        }
    }

    public void onNewCompleted(ElementPresenter presenter, FormElement element) {
        view.add(element);
    }

    public void onEditCompleted(ElementPresenter presenter, FormElement element) {
        view.replace(element);
    }

    /**
     * Cancelling an element dialog leaves the form's table unchanged, so nothing needs doing.
     */
    public void onCancelled(ElementPresenter presenter) {
    }

    private String[] getGroups() {
        // Maps each Group returned for the domain to its name and copies the names into a
        // collection before converting it to an array.
        Collection<String> groups = Algorithms.copy(TransformIterator.iterator(
                AccountUtil.getGroups(domainName, context),
                new Transform<Group, String>() {

                    public String transform(Group input) {
                        return input.getName();
                    }
                }));
        return groups.toArray(new String[groups.size()]);
    }

    private boolean validate(FormView view) {
        // A name of only whitespace, such as "  ", is rejected; the duplicate check below uses the
        // untrimmed name with case-sensitive contains, so with existing "a", a new form named "a"
        // fails but " a" passes.
        if (view.getName().trim().length() == 0) {
            view.showBadNameError();
            return false;
        }
        if (!edit && existingForms.contains(view.getName())) {
            view.showNameExistsError(view.getName());
            return false;
        }
        return true;

    }

    private Collection<String> existingElements() {
        // Reads the elements from the view rather than the Form, so unsaved additions and
        // deletions count.
        FormElement[] currentElements = view.getElements();
        Collection<String> existing = CollectionTools.newLinkedList();
        for (FormElement element : currentElements) {
            existing.add(element.getName());
        }
        return existing;
    }
}
