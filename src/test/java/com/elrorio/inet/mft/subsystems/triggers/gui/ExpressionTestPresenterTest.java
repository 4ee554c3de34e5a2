package com.elrorio.inet.mft.subsystems.triggers.gui;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.VariableExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Testing a trigger expression evaluates it with the values entered for its variables. */
public class ExpressionTestPresenterTest {

    private static class View implements ExpressionTestView {
        final List<String> shown = new ArrayList<String>();
        Map<String, Object> values;

        public void show(Listener listener) {
            values = Collections.<String, Object>singletonMap("uploaded", Boolean.TRUE);
            listener.onSubmit(this);
            values = Collections.<String, Object>singletonMap("uploaded", Boolean.FALSE);
            listener.onSubmit(this);
            values = Collections.<String, Object>singletonMap("uploaded", "not a boolean");
            listener.onSubmit(this);
        }

        public void hide() {
        }

        public void setExpression(String expression) {
        }

        public void setProperties(Collection<ObjectProperty> properties) {
        }

        public Map<String, Object> getValues() {
            return values;
        }

        public void showTestTrue() {
            shown.add("true");
        }

        public void showTestFalse() {
            shown.add("false");
        }
    }

    @Test
    public void expressionIsEvaluatedWithTheEnteredValues() {
        View view = new View();

        new VisualExpressionTestPresenter(view).testExpression(new VariableExpression("uploaded"),
            Collections.<ObjectProperty>emptyList());

        assertEquals("[true, false, false]", view.shown.toString());
    }
}
