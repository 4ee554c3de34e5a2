package com.elrorio.inet.c;

import java.util.EventObject;

/**
 * A command was sent to the POP3 server.
 */
public class CommandSentEvent extends EventObject {
    private final String command;

    public CommandSentEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
