/*
 * Builds a condition expression over one property of a target class, using three radio options in
 * a Swing panel: AND, OR, or a custom comparison made of a property, an operator and a value.
 * setTargetClass loads the property list and resets the panel to AND with the editors disabled.
 * buildCondition reads the pickers to create an expression, and loadCondition fills them from an
 * ExpressionNode. The three radio buttons share one ButtonGroup, and actionPerformed enables the
 * property, operator and value editors only while the custom option is chosen. Static
 * package-level methods give other classes in the package the operator arrays, the operator table
 * and the reset and lookup helpers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.BooleanEqualsOperator;
import com.elrorio.util.workflow.operators.BooleanNotEqualOperator;
import com.elrorio.util.workflow.operators.BooleanOrOperator;
import com.elrorio.util.workflow.operators.NumberContainsOperator;
import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberMatchesOperator;
import com.elrorio.util.workflow.operators.NumberNotContainOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;
import com.elrorio.util.workflow.operators.NumberNotMatchOperator;
import com.elrorio.util.workflow.operators.StringContainsOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;
import com.elrorio.util.workflow.operators.StringMatchesOperator;
import com.elrorio.util.workflow.operators.StringNotContainOperator;
import com.elrorio.util.workflow.operators.StringNotEqualOperator;
import com.elrorio.util.workflow.operators.StringNotMatchOperator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

class ConditionEditorPanel extends ContextPanel implements ActionListener
{
    private static final Class[] supportedTypes = {
        boolean.class,
        byte.class,
        short.class,
        int.class,
        long.class,
        String.class
    };

    /**
     * Operators offered for boolean properties. getBooleanOperators returns this static array
     * itself, so every panel and caller shares one instance.
     */
    private static final BinaryFunction<Object, Object, Object>[] booleanOperators = CollectionTools.array(
        new BinaryFunction[] {
            new BooleanEqualsOperator(),
            new BooleanNotEqualOperator()
        }
    );

    /**
     * Comparison operators for numeric properties, shared by all panels through
     * getNumberOperators.
     */
    private static final BinaryFunction<Object, Object, Object>[] numberOperators = CollectionTools.array(
        new BinaryFunction[] {
            new NumberGreaterOperator(),
            new NumberLessOperator(),
            new NumberEqualsOperator(),
            new NumberNotEqualOperator(),
            new NumberContainsOperator(),
            new NumberNotContainOperator(),
            new NumberMatchesOperator(),
            new NumberNotMatchOperator()
        }
    );

    /**
     * Operators for String properties, shared by all panels through getStringOperators.
     */
    private static final BinaryFunction<Object, Object, Object>[] stringOperators = CollectionTools.array(
        new BinaryFunction[] {
            new StringContainsOperator(),
            new StringNotContainOperator(),
            new StringMatchesOperator(),
            new StringNotMatchOperator(),
            new StringEqualsOperator(),
            new StringNotEqualOperator()
        }
    );

    /**
     * Returned by buildCondition when no property is picked, so an empty selection gives a
     * constant true condition.
     */
    private static final ConstantExpression trueExpression = new ConstantExpression(Boolean.TRUE);

    /**
     * One OperatorFactory shared by all panels and reached through getOperatorTable.
     */
    private static final OperatorFactory operatorTable = new OperatorFactory();

    /**
     * The picker and selector receive this panel in the constructor. Their enabled state is
     * switched together with the value editor by setEnabled.
     */
    private final ObjectPropertyPanel propertyPicker;
    private final FunctionSelectorPanel operatorPicker;
    private final ValueEditorPanel valueEditor;

    /**
     * All three buttons are added to one ButtonGroup in the constructor, so at most one of them is
     * selected at a time.
     */
    private final JRadioButton andButton;
    private final JRadioButton orButton;
    private final JRadioButton customButton;

    /**
     * The class last passed to setTargetClass. It starts as null, so the first call always loads.
     * Later calls compare by reference.
     */
    private Class targetClass;

    /**
     * BorderLayout constraint used when the scroll pane is added in the constructor. It is
     * produced once at class load by decode.
     */
    private static final String layoutConstraint = decode(toCharArray(""));

    public ConditionEditorPanel(EventContext context)
    {
        super(context);
        setLayout(new BorderLayout());

        // The operator picker and value editor start hidden. The AND and OR buttons take their
        // labels from the toString of fresh operator instances.
        propertyPicker = new ObjectPropertyPanel(this);
        operatorPicker = new FunctionSelectorPanel(this);
        operatorPicker.setVisible(false);
        valueEditor = new ValueEditorPanel();
        valueEditor.setVisible(false);

        andButton = new JRadioButton(new BooleanAndOperator().toString());
        andButton.addActionListener(this);

        orButton = new JRadioButton(new BooleanOrOperator().toString());
        orButton.addActionListener(this);

        // The custom button has no text. It sits in the same row as the property, operator and
        // value editors, which stand in as its label.
        customButton = new JRadioButton();
        customButton.addActionListener(this);

        ButtonGroup group = new ButtonGroup();
        group.add(andButton);
        group.add(orButton);
        group.add(customButton);

        JPanel expressionPanel = UITools.createVerticalPanel();
        expressionPanel.add(UITools.createHorizontalPanel(new JComponent[] { andButton }, true));
        expressionPanel.add(UITools.createHorizontalPanel(new JComponent[] { orButton }, true));
        expressionPanel.add(UITools.createHorizontalPanel(new JComponent[] { customButton,
            propertyPicker, operatorPicker, valueEditor }, 0, true));

        // A left-aligned FlowLayout keeps the vertical panel at its preferred size inside the
        // scroll pane instead of stretching it.
        JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        flowPanel.add(expressionPanel);

        add(new JScrollPane(flowPanel), layoutConstraint);
    }

    /**
     * targetClass is asserted non-null, and properties must be non-null because its size is read.
     * A repeated call with the same class does nothing, even if properties differ.
     */
    public void setTargetClass(Class targetClass, Collection<ObjectProperty> properties)
    {
        Assert.notNull(targetClass);

        if (this.targetClass != targetClass)
        {
            this.targetClass = targetClass;

            // toArray fills the presized array in the collection's iteration order, and that order
            // becomes the picker's order.
            ObjectProperty[] propertyArray = new ObjectProperty[properties.size()];
            propertyArray = properties.toArray(propertyArray);
            this.propertyPicker.setProperties(propertyArray);

            // With an empty collection all three radio buttons are disabled, so none of the
            // options can be picked by the user.
            boolean hasProperties = !properties.isEmpty();
            this.andButton.setEnabled(hasProperties);
            this.orButton.setEnabled(hasProperties);
            this.customButton.setEnabled(hasProperties);

            // A programmatic setSelected does not fire an ActionEvent, so actionPerformed does not
            // run. The explicit setEnabled(false) below is what disables the editors.
            this.andButton.setSelected(true);

            this.setEnabled(false);

            revalidate();
            repaint();
        }
    }

    public UnaryFunction<ExpressionContext, Object> buildCondition()
    {
        // With no property selected, the operator and value pickers are not read at all.
        ObjectProperty property = propertyPicker.getSelectedProperty();
        if (property == null)
            return trueExpression;

        // The left side refers to the property by its name, and the right side is the constant
        // from the value editor.
        VariableExpression left = new VariableExpression(property.getName());
        BinaryFunction operator = operatorPicker.getSelectedFunction();
        ConstantExpression right = valueEditor.getValueExpression();

        BinaryExpression condition = new BinaryExpression(left, operator, right);

        // When AND or OR is selected, the comparison is wrapped in a logical expression whose two
        // sides are both built from the same left, operator and right. Only the custom option
        // returns the single comparison.
        BinaryFunction logicalOperator = getLogicalOperator();
        if (logicalOperator == null)
            return condition;

        BinaryExpression condition2 = new BinaryExpression(left, operator, right);
        condition = new BinaryExpression(condition, logicalOperator, condition2);

        return condition;
    }

    /**
     * node must be non-null. If the node carries an operator, it sets the AND or OR selection. Any
     * other operator leaves the radio selection as it was, and the editors are disabled either
     * way.
     */
    public void loadCondition(ExpressionNode node)
    {
        Assert.notNull(node);

        BinaryFunction operator = node.getOperator();
        UnaryFunction expression = node.getExpression();

        if (operator != null)
        {
            if (operator instanceof BooleanAndOperator)
                andButton.setSelected(true);
            else if (operator instanceof BooleanOrOperator)
                orButton.setSelected(true);

            // As in setTargetClass, setSelected does not reach actionPerformed, so the enabled
            // state is set here directly.
            setEnabled(false);

            return;
        }

        if (expression instanceof BinaryExpression)
        {
            BinaryExpression binary = (BinaryExpression)expression;

            // The left side must be a VariableExpression and the right a ConstantExpression, or
            // these casts throw ClassCastException.
            VariableExpression left = (VariableExpression)binary.getLeftExpression();
            BinaryFunction operator2 = binary.getOperator();
            ConstantExpression right = (ConstantExpression)binary.getRightExpression();

            propertyPicker.setVariable(left);
            operatorPicker.setSelectedFunction(operator2);
            valueEditor.setValueExpression(right);

            customButton.setSelected(true);

            setEnabled(true);

            return;
        }

        // Nodes with no operator and no BinaryExpression fall back to AND with the editors
        // disabled.
        andButton.setSelected(true);

        setEnabled(false);
    }

    /**
     * A new operator instance is created on each call. It returns null when the custom option is
     * selected, or when none is.
     */
    private BinaryFunction<Object, Object, Object> getLogicalOperator()
    {
        if (andButton.isSelected())
            return new BooleanAndOperator();
        else if (orButton.isSelected())
            return new BooleanOrOperator();
        else
            return null;
    }

    /**
     * All three radio buttons report here. AND or OR disables the editors, and custom enables
     * them.
     */
    public void actionPerformed(ActionEvent event)
    {
        setEnabled(event.getSource() == customButton);
    }

    /**
     * The call is passed to the three editors before the panel itself. A single call from
     * setTargetClass, loadCondition or actionPerformed therefore switches the whole custom row.
     */
    @Override
    public void setEnabled(boolean isEnabled)
    {
        propertyPicker.setEnabled(isEnabled);
        operatorPicker.setEnabled(isEnabled);
        valueEditor.setEnabled(isEnabled);
        super.setEnabled(isEnabled);
    }

    /**
     * With no selected property the editors are disabled. Otherwise the operator list is rebuilt
     * for the property's type, and the value editor is matched to that type and to the class of
     * the operator now selected. A null selected function would throw NullPointerException at
     * getClass.
     */
    private void resetOperators()
    {
        ObjectProperty property = propertyPicker.getSelectedProperty();
        if (property == null)
        {
            setEnabled(false);

            return;
        }

        operatorPicker.showFunctionsFor(property.getPropertyType());
        valueEditor.showEditor(property.getPropertyType(), operatorPicker.getSelectedFunction().getClass());
    }

    /**
     * Like resetOperators, but it keeps the current operator list and only switches the value
     * editor.
     */
    private void resetValues()
    {
        ObjectProperty property = propertyPicker.getSelectedProperty();
        if (property == null)
        {
            setEnabled(false);

            return;
        }

        valueEditor.showEditor(property.getPropertyType(), operatorPicker.getSelectedFunction().getClass());
    }

    /**
     * Linear search returning the first property whose name matches, or null if none does. A
     * property with a null name throws NullPointerException.
     */
    private ObjectProperty findProperty(String propertyName)
    {
        ObjectProperty[] properties = propertyPicker.getProperties();
        for (int i = 0; i < properties.length; i++)
        {
            ObjectProperty property = properties[i];
            if (property.getName().equals(propertyName))
                return property;
        }

        return null;
    }

    /**
     * Package-level static bridges to the private instance methods, for classes in this package
     * that hold a panel reference.
     */
    static void resetOperators(ConditionEditorPanel panel)
    {
        panel.resetOperators();
    }

    static ObjectProperty findProperty(ConditionEditorPanel panel, String propertyName)
    {
        return panel.findProperty(propertyName);
    }

    static void resetValues(ConditionEditorPanel panel)
    {
        panel.resetValues();
    }

    /**
     * These getters return the shared static arrays themselves, not copies.
     */
    static BinaryFunction[] getBooleanOperators()
    {
        return booleanOperators;
    }

    static BinaryFunction[] getNumberOperators()
    {
        return numberOperators;
    }

    static BinaryFunction[] getStringOperators()
    {
        return stringOperators;
    }

    static OperatorFactory getOperatorTable()
    {
        return operatorTable;
    }

    /**
     * Returns the string's characters. A one-character string first has its single character XORed
     * with the value that decode uses at indices 4, 9 and so on.
     */
    private static char[] toCharArray(String s)
    {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 35;
        return c;
    }

    /**
     * Each character is XORed in place with one of five values chosen by its index modulo 5, so
     * the passed array is changed. The result is returned as an interned String, so equal results
     * share one instance.
     */
    private static String decode(char[] ac)
    {
        for (int k = 0; k < ac.length; k++)
        {
            int i;
            switch (k % 5)
            {
                case 0: // '\0'
                    i = 50;
                    break;

                case 1: // '\001'
                    i = 14;
                    break;

                case 2: // '\002'
                    i = 88;
                    break;

                case 3: // '\003'
                    i = 56;
                    break;

                default:
                    i = 35;
                    break;
            }
            ac[k] ^= i;
        }

        return new String(ac).intern();
    }

}
