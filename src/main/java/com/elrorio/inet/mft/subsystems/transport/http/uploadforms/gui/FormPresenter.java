package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;

import java.util.Collection;

/**
 * Creates or edits an upload form.
 */
public interface FormPresenter {

    void newForm(Collection<String> existingForms, Listener listener);

    void editForm(Form form, Listener listener);

    interface Listener {

        void onNewCompleted(FormPresenter presenter, Form form);

        void onEditCompleted(FormPresenter presenter, Form form);

        void onCancelled(FormPresenter presenter);
    }
}
