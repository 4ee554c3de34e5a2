package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.CancellationException;

/**
 * The dialog that lists the upload forms of a domain.
 */
public interface FormsView {

    void show(Listener listener);

    void hide();

    int moveUp(int selectedRow);

    int moveDown(int selectedRow);

    void select(int selectedRow);

    void add(Form form);

    void replace(Form form);

    void delete(int selectedRow);

    void confirmDeletion(Form form) throws CancellationException;

    Form[] getForms();

    void setForms(Form[] forms);

    interface Listener {

        void onSubmit(FormsView view);

        void onCancel(FormsView view);

        void onAdd(FormsView view);

        void onEdit(FormsView view, Form form, int row);

        void onDelete(FormsView view, Form form, int row);
    }
}
