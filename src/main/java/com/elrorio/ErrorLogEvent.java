package com.elrorio;

/**
 * Tells that a synchronization from a source location to a destination begins.
 */
public class ErrorLogEvent {
    private final String source;
    private final String destination;

    public ErrorLogEvent(String source, String destination) {
        this.source = source;
        this.destination = destination;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }
}
