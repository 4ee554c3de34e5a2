/*
 * Drives an ElementView to create or edit a single form element of one of five kinds: text, memo,
 * dropdown, multiselect or radio. newElement or editElement fills the view and shows it. The view
 * calls back onSubmit or onCancel, and a submit goes through validate, then createElement, then
 * the ElementPresenter.Listener. When editing, element.accept(this) dispatches to the matching
 * visit method, which fills the type and value fields. The edit flag set by the entry method
 * controls the duplicate-name check and the listener callback used.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.DropdownElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MemoElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MultiselectElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.RadioElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.TextElement;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.util.Collection;

public class VisualElementPresenter implements ElementPresenter, ElementView.Listener, TextElement.Visitor, MemoElement.Visitor, DropdownElement.Visitor, MultiselectElement.Visitor, RadioElement.Visitor {
    private static final String[] encodedStrings;
    /**
     * Type labels in the order text, memo, dropdown, multiselect, radio. Each is the same string
     * that the visit methods set and createElement compares, while index 3 is kept for the error
     * message.
     */
    private final String[] TYPES = new String[]{encodedStrings[0], encodedStrings[2], encodedStrings[4], encodedStrings[1], encodedStrings[5]};
    private final ElementView view;
    private ElementPresenter.Listener listener;
    private boolean edit;
    /**
     * Starts as an empty list. newElement replaces it, editElement leaves it alone, and validate
     * only checks it for new elements.
     */
    private Collection<String> existingElements;

    public VisualElementPresenter(ElementView view) {
        Assert.notNull(view);
        this.view = view;
        existingElements = CollectionTools.newLinkedList();
    }

    /**
     * Clears any state from an earlier edit. A new element starts with an empty name and value and
     * is marked required.
     */
    public void newElement(Collection<String> existingElements, ElementPresenter.Listener listener) {
        this.existingElements = existingElements;
        this.listener = listener;
        edit = false;
        view.setName("");
        view.setTypes(TYPES);
        view.setValue("");
        view.setRequired(true);
        view.setNew(true);
        view.show(this);
    }

    public void editElement(FormElement element, ElementPresenter.Listener listener) {
        this.listener = listener;
        edit = true;

        // Any exception while filling the view, including one from accept, shows the
        // unsupported-type error instead of the dialog.
        try {
            view.setName(element.getName());
            view.setTypes(TYPES);
            view.setRequired(element.isRequired());
            view.setNew(false);
            element.accept(this);
            view.show(this);
        } catch (Exception e) {
            view.showUnsupportedTypeError(element.getClass().getSimpleName());
        }

    }

    public void onSubmit(ElementView view) {
        // If validation fails, the view stays open and the listener is not called.
        if (!validate(view)) return;

        try {
            // The view is hidden only after the element is built, so an unknown type leaves the
            // dialog open with the error.
            FormElement element = createElement(view);
            this.view.hide();

            if (edit) {
                listener.onEditCompleted(this, element);
                if(FormDialog.loopBreakFlag == 0)
                    return;
            }
            listener.onNewCompleted(this, element);
        } catch (Exception e) {
            view.showUnsupportedTypeError(view.getType());
        }

    }

    /**
     * Hides the view before telling the listener, the same order onSubmit uses.
     */
    public void onCancel(ElementView view) {
        this.view.hide();
        listener.onCancelled(this);
    }

    public ElementView visit(TextElement textElement) {
        view.setType(encodedStrings[0]);
        view.setValue(textElement.getValue());
        return view;
    }

    public ElementView visit(MemoElement memoElement) {
        view.setType(encodedStrings[2]);
        view.setValue(memoElement.getValue());
        return view;
    }

    public ElementView visit(DropdownElement dropdownElement) {
        view.setType(encodedStrings[4]);
        // Multi-valued elements are joined into one text value, which createElement later splits
        // back into values.
        view.setValue(StringTools.combine("", dropdownElement.getValues()));
        return view;
    }

    public ElementView visit(MultiselectElement multiselectElement) {
        view.setType(encodedStrings[1]);
        view.setValue(StringTools.combine("", multiselectElement.getValues()));
        return view;
    }

    public ElementView visit(RadioElement radioElement) {
        view.setType(encodedStrings[5]);
        view.setValue(StringTools.combine("", radioElement.getValues()));
        return view;
    }

    /**
     * Blank or whitespace-only names are rejected first. For example, "  " gives the bad-name
     * error, and a new element named "email" when existingElements holds "email" gives the
     * name-exists error. The contains check uses the untrimmed name.
     */
    private boolean validate(ElementView view) {
        if (view.getName().trim().length() == 0) {
            view.showBadNameError();
            return false;
        } else if (!edit && existingElements.contains(view.getName())) {
            view.showNameExistsError(view.getName());
            return false;
        }

        return true;
    }

    private FormElement createElement(ElementView view) throws Exception {
        // Matches the view's type against the same strings the visit methods set. A type that
        // matches none throws with the message at index 3, which onSubmit turns into the
        // unsupported-type error.
        if (encodedStrings[0].equals(view.getType()))
            return new TextElement(view.getName(), view.getValue(), view.getRequired());
        else if (encodedStrings[2].equals(view.getType()))
            return new MemoElement(view.getName(), view.getValue(), view.getRequired());
        else if (encodedStrings[4].equals(view.getType()))
            return new DropdownElement(view.getName(), view.getValue().split(""), view.getRequired());
        else if (encodedStrings[1].equals(view.getType()))
            return new MultiselectElement(view.getName(), view.getValue().split(""), view.getRequired());
        else if (encodedStrings[5].equals(view.getType()))
            return new RadioElement(view.getName(), view.getValue().split(""), view.getRequired());

        throw new Exception(encodedStrings[3]);
    }

    // single-char inputs get an extra XOR before decoding
    private static char[] xorToChars(String value) {
        // Returns a fresh copy so that decodeString can rewrite it in place.
        char[] bytes = value.toCharArray();
        if (bytes.length == 1) bytes[0] ^= 0x61;
        return bytes;
    }

    // XORs each char with a repeating five-value key
    private static String decodeString(char[] bytes) {
        int index = 0;
        int len = bytes.length;

        for (; index < len; ++index) {
            char xorByte = bytes[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 97;
                    break;
            }
            bytes[index] = (char) (xorByte ^ key);
        }
        return new String(bytes).intern();

    }

    static {
        // Runs once at class load: five entries are type labels and index 3 is the error message.
        final String[] strings = new String[6];
        strings[0] = decodeString(xorToChars(""));
        strings[1] = decodeString(xorToChars(""));
        strings[2] = decodeString(xorToChars(""));
        strings[3] = decodeString(xorToChars(""));
        strings[4] = decodeString(xorToChars(""));
        strings[5] = decodeString(xorToChars(""));
        encodedStrings = strings;
    }
}
