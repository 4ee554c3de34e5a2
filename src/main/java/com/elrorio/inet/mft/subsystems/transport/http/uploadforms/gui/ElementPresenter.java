package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;

import java.util.Collection;

/**
 * Creates or edits a form element.
 */
public interface ElementPresenter {

    void newElement(Collection<String> existingElements, Listener listener);

    void editElement(FormElement element, Listener listener);

    interface Listener {

        void onNewCompleted(ElementPresenter presenter, FormElement element);

        void onEditCompleted(ElementPresenter presenter, FormElement element);

        void onCancelled(ElementPresenter presenter);
    }
}
