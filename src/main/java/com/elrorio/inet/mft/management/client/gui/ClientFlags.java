package com.elrorio.inet.mft.management.client.gui;

/** Switches the panels read; none is set, so every branch that tests them stays off. */
final class ClientFlags {
    static int mode;
}
