package com.elrorio;

/**
 * Tells that an entry was deleted because the source of a synchronization no longer has it.
 */
public class SkipEvent {
    private final String name;

    public SkipEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
