package com.elrorio.util.gui.tools;

/**
 * A value of a list that the user selects or clears by clicking it.
 */
public class SelectableElement<T> {

    private final T value;
    private boolean selected;

    public SelectableElement(T value, boolean selected) {
        this.value = value;
        this.selected = selected;
    }

    public T getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    /** Toggles the selection. */
    public void onClick() {
        selected = !selected;
    }

    public String toString() {
        return String.valueOf(value);
    }

}
