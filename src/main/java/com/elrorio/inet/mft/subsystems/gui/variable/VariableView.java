/*
 * Contract for a view that lists variables and reports a chosen one, or a cancel, through its
 * Listener.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

public interface VariableView {

    void show(Listener listener);

    void hide();

    void setVariables(String... variables);

    public static interface Listener {

        void onSubmit(VariableView view, String variable);

        void onCancel(VariableView view);

    }

}
