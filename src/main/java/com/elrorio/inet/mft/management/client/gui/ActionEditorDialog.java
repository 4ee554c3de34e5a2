/*
 * Builds a modal-style editor for a workflow action. The constructor dispatches a type-resolution
 * event to get an editor panel for the source class and action class, and gives that panel the
 * action context. The panel sits under a row with one button, which runs an insert-value action
 * built from the given properties' names. OK closes the dialog only when the editor reports its
 * content correct, and callers then read the edited context back through getActionContext. The
 * static initializer decodes the title and both layout constraint strings before any instance
 * exists.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

final class ActionEditorDialog extends StandardDialog {
    private static final String title;
    private static final Dimension defaultSize = new Dimension(500, 450);
    private final AbstractActionPanel editor;
    private final InsertValueAction propertyAction;
    private static final String[] strings;

    public ActionEditorDialog(EventContext context, ActionContext actionContext, Class sourceClass, ObjectProperty[] properties) {
        // The content panel is a BorderLayout with a 12-pixel vertical gap, so the two constraint
        // strings in strings decide where the button row and the editor are placed.
        super(null, new StringResource(context, title).toString(), new JPanel(new BorderLayout(0, 12)), context);

        TypeResolutionEvent typeEvent = new TypeResolutionEvent(super.context, sourceClass, actionContext.getActionClass());
        // The editor is whatever the answering handler sets as result; the next line calls it at
        // once, so a missing result fails construction.
        editor = typeEvent.dispatch().getResult();
        editor.setActionContext(actionContext);

        propertyAction = new InsertValueAction(super.context, getPropertyNames(properties));
        JButton buttonAction = new JButton(propertyAction);
        // The focus listener is tied to this dialog as owner, so focus moves from the button can
        // be related back to the dialog.
        buttonAction.addFocusListener(new OwnerFocusListener(this));
        JPanel buttons = UITools.createButtonsPanel(new JButton[] {buttonAction}, SwingConstants.LEFT);
        getContent().add(buttons, strings[0]);
        getContent().add(editor, strings[1]);

        // The inherited packed flag is cleared and the fixed 500 by 450 default size is applied.
        packed = false;
        setSize(defaultSize);
    }

    public ActionContext getActionContext() {
        return editor.getActionContext();
    }

    /**
     * While the editor reports errors, OK does nothing and the dialog stays open; only a correct
     * editor clears the canceled flag and hides it.
     */
    protected void onOKAction() {
        if(editor.isCorrect()) {
            setCanceled(false);
            setVisible(false);
        }
    }

    /**
     * Maps properties to names one-to-one in the same order; an empty array gives an empty name
     * list.
     */
    private String[] getPropertyNames(ObjectProperty[] properties) {
        String[] names = new String[properties.length];
        for(int i = 0; i < names.length; i++) {
            names[i] = properties[i].getName();
        }
        return names;
    }

    /**
     * Static accessor that lets other classes in the package reach a dialog's insert-value action.
     */
    static InsertValueAction getPropertyAction(ActionEditorDialog dialog) {
        return dialog.propertyAction;
    }

    static {
        // The decoded values are collected in a local array and assigned to strings once, after
        // all are ready.
        String[] values = new String[2];// encrypted strings
        title = decodeString(toXorChars(""));
        values[0] = decodeString(toXorChars(""));
        values[1] = decodeString(toXorChars(""));
        strings = values;
    }

    /**
     * Prepare encrypted data. A single char is XORed with the key, longer input is returned as is
     */
    private static char[] toXorChars(String in) {
        char[] chars = in.toCharArray();
        // Only a one-character input is XORed first with a fixed character; inputs of any other
        // length pass through unchanged to decodeString.
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ '='));
        }
        return chars;
    }

    /**
     * Decrypt crypted data. Result will be interned automatically
     *
     * @param data data to be decrypted
     *
     * @return interned string object.
     */
    private static String decodeString(char[] data) {
        // res aliases data, so the caller's array is overwritten in place.
        char[] res = data;
        for (int i = 0, len = res.length; i < len; i++) {
            // The key cycles through five values by position mod 5; for example index 7 gives 7 %
            // 5 = 2, so that character is XORed with 29.
            int xor = i % 5;
            switch (xor) {
                case 0:
                    xor = 58;
                    break;
                case 1:
                    xor = 59;
                    break;
                case 2:
                    xor = 29;
                    break;
                case 3:
                    xor = 114;
                    break;
                default:
                    xor = 61;
                    break;
            }
            char ch = res[i];
            res[i] = ((char) (ch ^ xor));
        }
        // Interning makes equal decoded strings share one instance.
        return new String(res).intern();
    }
}
