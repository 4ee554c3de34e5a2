/*
 * Hosts one value editor at a time and converts between its value and a ConstantExpression. The
 * editor is picked by value and target type from ConditionEditorPanel's operator table. The panel
 * stays hidden until showEditor installs an editor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.workflow.ConstantExpression;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public final class ValueEditorPanel extends JPanel {

    /**
     * Null until the first showEditor call. getValueExpression, setValueExpression and setEnabled
     * all dereference it, so showEditor has to be called first.
     */
    private ValueEditor editor;

    public ValueEditorPanel() {
        super(new FlowLayout(FlowLayout.LEFT));
        setVisible(false);
    }

    public void showEditor(Class valueType, Class targetType) {
        // removeAll drops the previous editor's component. revalidate and repaint then make the
        // new component appear even when the panel is already visible.
        removeAll();
        editor = ConditionEditorPanel.getOperatorTable().create(valueType, targetType);
        add(editor.getComponent());
        revalidate();
        repaint();
        setVisible(true);
    }

    public ConstantExpression getValueExpression() {
        Object value = editor.getValue();
        return new ConstantExpression(value);
    }

    public void setValueExpression(ConstantExpression expression) {
        Object value = expression.getValue();
        editor.setValue(value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The editor component is enabled or disabled together with the panel itself.
        editor.getComponent().setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
