package com.elrorio.inet.mft.management.client.gui.panels;

/** Switches the panels read; none is set, so every branch that tests them stays off. */
final class FeatureFlags {
    static boolean loopBreak;
    static boolean singlePass;
}
