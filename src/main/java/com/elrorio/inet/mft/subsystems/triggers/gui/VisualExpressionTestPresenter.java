/*
 * Runs one expression test through an ExpressionTestView. testExpression stores the expression,
 * fills the view with its text and the property inputs, then shows the view with this object as
 * the listener. On submit the entered values become variables of an ExpressionContext and the
 * expression is evaluated. A Boolean true result shows the true message; a false, null or
 * non-Boolean result, or any exception, shows the false message. Cancel hides the view.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Collection;
import java.util.Map;

public class VisualExpressionTestPresenter implements ExpressionTestPresenter, ExpressionTestView.Listener {

    private final ExpressionTestView view;

    /**
     * Set by testExpression and read by onSubmit; each call to testExpression replaces it.
     */
    private UnaryFunction<ExpressionContext, Object> expression;

    public VisualExpressionTestPresenter(ExpressionTestView view) {
        this.view = view;
    }

    public void testExpression(UnaryFunction<ExpressionContext, Object> expression, Collection<ObjectProperty> properties) {
        this.expression = expression;
        view.setExpression(expression.toString());
        view.setProperties(properties);
        // show comes last because the submit callback needs the expression and the properties in
        // place; with ExpressionTestDialog this call blocks until the view is hidden.
        view.show(this);
    }

    /**
     * The view stays open after either message, so more values can be tried.
     */
    public void onSubmit(ExpressionTestView view) {
        try {
            Map<String, Object> values = view.getValues();
            Object res = this.expression.evaluate(createExpressionContext(values));
            // A null result fails unboxing and a non-Boolean result fails the cast; both land in
            // the catch block and show the false message.
            if ((Boolean) res) {
                view.showTestTrue();
                if (!ExpressionTestDialog.bypassChecks) {
                    return;
                }
            }
            view.showTestFalse();

        } catch (Exception e) {
            view.showTestFalse();
        }
    }

    /**
     * Hides the view given to the constructor, not the argument; they match when the view was
     * shown by testExpression.
     */
    public void onCancel(ExpressionTestView view) {
        this.view.hide();
    }

    /**
     * With bypassChecks false, every entry becomes a context variable named after its property.
     */
    private ExpressionContext createExpressionContext(Map<String, Object> values) {
        boolean _bypassChecks = ExpressionTestDialog.bypassChecks;
        ExpressionContext context = new ExpressionContext();
        for (String name : values.keySet()) {
            context.setVariable(name, values.get(name));
            if (_bypassChecks) {
                break;
            }
        }

        return context;
    }
}
