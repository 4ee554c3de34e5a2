/*
 * Builds a form with one PropertyFormRow per readable property of a given class whose type is
 * listed in types, and evaluates a boolean expression over the entered values. Properties are
 * collected one type at a time, so rows are grouped in the order of the types array. evaluate
 * copies each row's label text and value into a new ExpressionContext as a variable and passes
 * that context to the expression.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ExpressionContext;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;

/**
 * <code>ExpressionPanel</code> is used to fill in and verify expression
 * context with help of visual editor, based on its class's property values.
 *
 */
class ExpressionPanel extends ContextPanel {

    /**
     * Must produce a Boolean: evaluate casts and unboxes the result, so a null result throws
     * NullPointerException and any other type throws ClassCastException.
     */
    private final UnaryFunction<ExpressionContext, Object> expression;
    private final PropertyFormRow[] rows;

    //**********************************************************************
    // Constructors
    //**********************************************************************

    public ExpressionPanel(EventContext context, Class contextClass,
                           UnaryFunction<ExpressionContext, Object> expression) {

        super(context);
        setLayout(new BorderLayout());
        Assert.notNull(contextClass);
        Assert.notNull(expression);
        this.expression = expression;
        // Each row adds its own components to the grid panel in the loop that follows, so row
        // order is display order.
        rows = createRows(readProperties(contextClass));
        GridBagPanel panel = new GridBagPanel();
        for (int i = 0; i < rows.length; i++)
            rows[i].addTo(panel);
        panel.setBorder(UITools.createRecommendedBorder());
        add(new JScrollPane(panel), scrollPaneConstraint);
    }

    //**********************************************************************
    // Retrieving Values
    //**********************************************************************

    public boolean evaluate() {
        // A new context is built on every call, so the expression always sees the current form
        // values.
        return (Boolean) expression.evaluate(createContext());
    }

    private ExpressionContext createContext() {
        ExpressionContext context = new ExpressionContext();
        for (int i = 0; i < rows.length; i++) {
            PropertyFormRow row = rows[i];
            // The row's label text is used as the variable name the expression sees.
            context.setVariable(row.getLabelText(), row.getValue());
        }
        return context;
    }

    private PropertyFormRow[] createRows(ObjectProperty[] properties) {
        List list = new ArrayList();
        for (int i = 0; i < properties.length; i++) {
            ObjectProperty property = properties[i];
            list.add(new PropertyFormRow(this, property));
        }
        return (PropertyFormRow[]) list.toArray(new PropertyFormRow[list.size()]);
    }

    //**********************************************************************
    // Auxiliary Methods
    //**********************************************************************

    private ObjectProperty[] readProperties(Class threadClass) {
        // Queries readable properties once for each entry of types and appends them in that order.
        List list = new ArrayList();
        for (int i = 0; i < types.length; i++)
            list.addAll(Arrays.asList(ObjectProperty.getReadableProperties(
                threadClass, types[i])));
        return (ObjectProperty[]) list.toArray(new ObjectProperty[list.size()]);
    }

    /**
     * Only properties of these types get form rows.
     */
    private final static Class[] types = new Class[]{
        boolean.class, byte.class, short.class, int.class, long.class,
        String.class};

    /**
     * Computed once, when the class is initialized, through decodeString.
     */
    private final static String scrollPaneConstraint = decodeString(toXorChars(
        ""));

    private static char[] toXorChars(String s) {
        char[] tmp = s.toCharArray();
        if (tmp.length == 1)
            tmp[0] ^= 0x43;
        return tmp;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] tmp) {
        for (int i = 0, l = tmp.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 67;
                    break;
            }
            tmp[i] ^= key;
        }
        return new String(tmp).
            intern();
    }
}
