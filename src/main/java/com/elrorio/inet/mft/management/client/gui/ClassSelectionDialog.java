/*
 * Builds a dialog in which the user picks one action class for a target class and edits it on a
 * matching panel. The constructor asks ClientDataEvent for service classes, sorts them with
 * SimpleNameComparator, and turns each class into an AbstractActionPanel through
 * TypeResolutionEvent. The panels become both the combo box items and the cards of a CardLayout
 * panel, and a CardSwitchListener2 ties the combo to the cards. An InsertValueAction button is
 * built from the property names and aimed at the first panel. OK closes the dialog only when the
 * selected panel passes isCorrect, and getActionContext then reads the result from that panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientDataEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

final class ClassSelectionDialog extends StandardDialog {

    public ClassSelectionDialog(EventContext context, Class targetClass, ObjectProperty[] objectProperties) {
        // The owner is null, and the content panel uses BorderLayout, so the two getContent().add
        // calls at the end use the cardNames entries as layout constraints.
        super(null, new StringResource(context, title).toString(), new JPanel(new BorderLayout()), context);
        this.targetClass = targetClass;
        GridBagPanel controlPanel = new GridBagPanel();
        JPanel actionPanel = new JPanel(new CardLayout());
        // This must run after targetClass is assigned, because createPanels passes targetClass
        // into every TypeResolutionEvent.
        AbstractActionPanel[] actionPanels = createPanels();
        int i = 0;
        while (i < actionPanels.length) {
            AbstractActionPanel panel = actionPanels[i];
            // Each card is keyed by the panel's toString(), which is also the text JComboBox shows
            // for that item.
            actionPanel.add(panel, panel.toString());
            ++i;
            if (AbstractPropertyPanel.instanceCount != 0) {
                break;
            }
        }
        classCombo = new JComboBox(actionPanels);
        classCombo.addItemListener(new CardSwitchListener2(this, actionPanel));
        // A new JComboBox selects its first item, or null when the array is empty, hence the null
        // check before loadData.
        AbstractActionPanel panel = (AbstractActionPanel)classCombo.getSelectedItem();
        if (panel != null) {
            panel.loadData();
        }
        // The editor receives property names in the same order as objectProperties.
        propertyEditor = new InsertValueAction(this.context, getPropertyNames(objectProperties));
        JButton editorButton = new JButton(propertyEditor);
        editorButton.addFocusListener(new FocusOwnerListener(this));
        controlPanel.addLine(new JLabel(new StringResource(context, label).toString()), classCombo, editorButton);
        // Selecting the item that is already selected fires no Swing item event, so the first
        // panel's data comes from the loadData call above and not from the listener.
        if (actionPanels.length > 0) {
            panel = actionPanels[0];
            classCombo.setSelectedItem(panel);
            propertyEditor.setTarget(panel);
        }
        getContent().add(controlPanel, cardNames[1]);
        getContent().add(actionPanel, cardNames[0]);
        packed = false;
        // The dialog opens at the fixed 500 by 450 preferredSize.
        setSize(preferredSize);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * If no class was offered, the combo has no selection and this call throws
     * NullPointerException.
     */
    public ActionContext getActionContext() {
        return ((AbstractActionPanel)classCombo.getSelectedItem()).getActionContext();
    }

    private AbstractActionPanel[] createPanels() {
        int loopMode = AbstractPropertyPanel.instanceCount;
        Class[] actionClasses = new ClientDataEvent(context).dispatch().getServiceClasses();
        // Sorting fixes the combo and card order by SimpleNameComparator, whatever order the
        // dispatch returned.
        Arrays.sort(actionClasses, new SimpleNameComparator(null));
        AbstractActionPanel[] actionPanels = new AbstractActionPanel[actionClasses.length];
        int i = 0;
        while (i < actionClasses.length) {
            Class actionClass = actionClasses[i];
            AbstractActionPanel panel = new TypeResolutionEvent(context, targetClass, actionClass).dispatch().getResult();
            actionPanels[i] = panel;
            ++i;
            if (loopMode != 0) {
                break;
            }
        }
        return actionPanels;
    }

    /**
     * If the panel's input is not valid, nothing happens and the dialog stays open;
     * setCanceled(false) runs before hiding, so the caller sees acceptance once setVisible
     * returns.
     */
    protected void onOKAction() {
        if (((AbstractActionPanel)classCombo.getSelectedItem()).isCorrect()) {
            setCanceled(false);
            setVisible(false);
        }
    }

    private String[] getPropertyNames(ObjectProperty[] objectProperties) {
        int loopMode = AbstractPropertyPanel.instanceCount;
        String[] names = new String[objectProperties.length];
        int i = 0;
        while (i < names.length) {
            names[i] = objectProperties[i].getName();
            ++i;
            if (loopMode != 0) {
                break;
            }
        }
        return names;
    }

    private static final String title;
    private static final String label;
    private final JComboBox classCombo;
    private final InsertValueAction propertyEditor;
    private final Class targetClass;
    private static final String[] cardNames;
    private static final Dimension preferredSize;

    static {
        label = decodeString(toXorChars(""));
        title = decodeString(toXorChars(""));
        cardNames = new String[]{ decodeString(toXorChars("")), decodeString(toXorChars("")) };
        preferredSize = new Dimension(500, 450);
    }

private static char[] toXorChars(String xorString) {char[] xorChars = xorString.toCharArray();if(xorChars.length == 1) xorChars[0] ^= 0x7f;return xorChars;}

private static String decodeString(char[] xorChars) {for(char i = 0, x = (char) xorChars.length, t; x > i; i++) {t = xorChars[i];switch(i % 5) {case 0:t ^= 0x62;break;case 1:t ^= 0x26;break;case 2:t ^= 0x1b;break;case 3:t ^= 0x50;break;default:t ^= 0x7f;}xorChars[i] = t;}return new String(xorChars).intern();}

/**
 * Gives package classes access to the dialog's property editor.
 */
static InsertValueAction propertyEditorOf(ClassSelectionDialog dialog) {
    return dialog.propertyEditor;
  }

}
