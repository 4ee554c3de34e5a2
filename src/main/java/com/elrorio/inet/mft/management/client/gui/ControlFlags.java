package com.elrorio.inet.mft.management.client.gui;

/** Switches the panels read; none is set, so every branch that tests them stays off. */
public final class ControlFlags {
    public static boolean enabled;
    public static boolean flag;
    public static boolean state;
    public static boolean toggled;
}
