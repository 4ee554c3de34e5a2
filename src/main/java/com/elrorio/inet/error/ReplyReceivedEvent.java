package com.elrorio.inet.error;

import java.util.EventObject;

/**
 * A reply came from the SMTP server.
 */
public class ReplyReceivedEvent extends EventObject {
    private final String reply;

    public ReplyReceivedEvent(Object source, String reply) {
        super(source);
        this.reply = reply;
    }

    public String getReply() {
        return reply;
    }
}
