package com.elrorio.util.gui.tools;

/**
 * A look and feel the user can choose: its name and class.
 */
public class ThemeInfo {

    private final String name;
    private final String className;

    public ThemeInfo(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public String toString() {
        return name;
    }

}
