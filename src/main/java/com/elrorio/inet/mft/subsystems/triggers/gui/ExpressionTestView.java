/*
 * Contract between the expression test screen and its presenter: the presenter fills the view,
 * shows it with a Listener, reads the entered values on submit and reports the outcome.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.reflection.ObjectProperty;

import java.util.Collection;
import java.util.Map;

public interface ExpressionTestView {

    void show(ExpressionTestView.Listener listener);

    void hide();

    void setExpression(String expression);

    void setProperties(Collection<ObjectProperty> properties);

    Map<String, Object> getValues();

    void showTestTrue();

    void showTestFalse();

    interface Listener {

        void onSubmit(ExpressionTestView view);

        void onCancel(ExpressionTestView view);
    }
}
