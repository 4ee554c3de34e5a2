/*
 * GuiException that carries a single int, fixed at construction and read through getValue.
 */
package com.elrorio.inet.mft.management.client.gui;

public class IndexHolder extends GuiException {

    private final int value;

    public IndexHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
