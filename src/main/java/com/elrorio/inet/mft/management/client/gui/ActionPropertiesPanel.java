/*
 * Builds an editor for one workflow action class, with one property row per descriptor the action
 * reports, shown in a vertical panel inside a scrolling content panel. The rows are created on the
 * first loadData call, and every public operation calls loadData first, so rows exist before they
 * are read, written, reset or validated. getActionContext and setActionContext move values between
 * the rows and an ActionContext keyed by row name. isCorrect validates the rows and shows a
 * notification on failure. Rows come from firing a PropertyEvent, so which descriptors get a row
 * depends on the registered handlers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ActionPropertiesPanel extends AbstractActionPanel {

    private static final String verificationTitle = decodeString(decodeChars(""));
    private static final String[] strings = {decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")), decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))};

    /**
     * Instantiated to read the property descriptors, and every context produced or accepted must
     * carry this class.
     */
    private final Class actionClass;
    private final JPanel contentPanel;
    /**
     * Null until the first loadData call and assigned only there, so after that the same rows are
     * kept for the panel's lifetime.
     */
    private AbstractPropertyPanel[] rows;
    private final Logger logger;

    public ActionPropertiesPanel(EventContext context, Class actionClass, boolean editable) {
        super(context, editable);
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
        setLayout(new BorderLayout());
        contentPanel = createContentPanel();
        add(new JScrollPane(contentPanel), strings[8]);
        logger = Logger.getLogger(strings[7]);
    }

    @Override
    public void loadData() {
        // The null check lets every other method call loadData freely, because rows are built and
        // added to the content panel only once.
        if (rows == null) {
            rows = createRows();
            contentPanel.add(UITools.createVerticalPanel(rows), strings[6]);
            // A component was added after construction, so the layout is marked for recomputation.
            invalidate();
        }
    }

    @Override
    public void saveData() {
        // Saving only resets each row; values leave the panel through getActionContext.
        loadData();
        for (int i = 0; i < rows.length; i++) {
            rows[i].reset();
        }
    }

    @Override
    public ActionContext getActionContext() {
        loadData();
        // A new context is built on each call, with one parameter per row named by that row's
        // name.
        ActionContext context = new ActionContext();
        context.setActionClass(actionClass);
        for (int i = 0; i < rows.length; i++) {
            AbstractPropertyPanel row = rows[i];
            context.setParameter(row.getName(), row.getValue());
        }
        return context;
    }

    @Override
    public void setActionContext(ActionContext context) {
        loadData();
        // A context for a different action class is rejected before any row is changed.
        Assert.areEqual(context.getActionClass(), actionClass, strings[9]);
        String[] parameters = context.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            String name = parameters[i];
            // Parameters with no matching row are ignored, and rows that have no parameter in the
            // context keep their current value.
            AbstractPropertyPanel row = findRow(name);
            if (row != null) {
                row.setValue(context.getParameter(name));
            }
        }
    }

    public boolean isCorrect() {
        loadData();
        try {
            // Checking stops at the first row that throws, so later rows are not validated and
            // only that row's message is shown.
            for (int i = 0; i < rows.length; i++) {
                rows[i].validateInput();
            }
            return true;
        } catch (VerificationException e) {
            Notification notification = new Notification(context, verificationTitle, e.getMessage());
            notification.show();
        }
        return false;
    }

    @Override
    public String toString() {
        String className = actionClass.getName();
        String name = className.substring(className.lastIndexOf("") + 1);
        name = name.replaceAll(strings[4], strings[3]);
        name = name.replaceAll(strings[5], strings[2]);
        return name;
    }

    private AbstractPropertyPanel[] createRows() {
        PropertyDescriptor[] descriptors = readDescriptors();
        List result = new ArrayList();
        for (int i = 0; i < descriptors.length; i++) {
            PropertyDescriptor descriptor = descriptors[i];
            try {
                // Handlers of the event supply the panel for this descriptor. A HandleException
                // skips only this descriptor and logs a warning, so the array can be shorter than
                // the descriptor list.
                AbstractPropertyPanel row = new PropertyEvent(context, descriptor)
                        .fire()
                        .getResult();
                result.add(row);
                configureProperty(descriptor, row);
            } catch (HandleException e) {
                logger.log(Level.WARNING, strings[0] + descriptor + strings[1]);
            }
        }
        // The array is sized to the list, so toArray fills it and returns it.
        AbstractPropertyPanel[] rows = new AbstractPropertyPanel[result.size()];
        return (AbstractPropertyPanel[]) result.toArray(rows);
    }

    private PropertyDescriptor[] readDescriptors() {
        try {
            // A public no-argument constructor is needed. Any failure during instantiation, the
            // cast or the descriptor call yields an empty array, and the panel then has no rows.
            AbstractAction action = (AbstractAction) actionClass.newInstance();
            PropertyDescriptor[] result = action.getPropertyDescriptors();
            if (result == null) {
                result = new PropertyDescriptor[0];
            }
            return result;
        } catch (Exception e) {
            return new PropertyDescriptor[0];
        }
    }

    private JPanel createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private AbstractPropertyPanel findRow(String name) {
        // Linear search by exact name; if names repeat, the first matching row is returned.
        for (int i = 0; i < rows.length; i++) {
            AbstractPropertyPanel row = rows[i];
            if (row.getName().equals(name)) {
                return row;
            }
        }
        return null;
    }

    // First step of decoding an obfuscated string constant
    private static char[] decodeChars(String s) {
        // Only a one-character array is altered, and it is changed in place before being handed on
        // to decodeString.
        char[] arr = s.toCharArray();
        if ( arr.length == 1 ){
            arr[0] = (char) (arr[0] ^ 1);
        }
        return arr;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] arr) {
        // The key slot is i % 5, so characters 0, 5 and 10 share one value. The array is rewritten
        // in place, and intern makes equal results share one instance.
        for (int i = 0, arrLength = arr.length;i < arrLength;i++){
            int r;
            switch (i % 5) {
                case 0: {
                    r = 85;
                    break;
                }
                case 1: {
                    r = 59;
                    break;
                }
                case 2: {
                    r = 96;
                    break;
                }
                case 3: {
                    r = 107;
                    break;
                }
                default: {
                    r = 1;
                    break;
                }
            }
            arr[i] = (char) (arr[i] ^ r);
        }
        return new String(arr).intern();
    }
}
