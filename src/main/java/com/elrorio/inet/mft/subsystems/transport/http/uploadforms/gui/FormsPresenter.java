package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;

/**
 * Edits the list of upload forms.
 */
public interface FormsPresenter {

    void showForms(Form[] forms, Listener listener);

    interface Listener {

        void onCompleted(FormsPresenter presenter, Form[] forms);

        void onCancelled(FormsPresenter presenter);
    }
}
