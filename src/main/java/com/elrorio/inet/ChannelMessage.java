package com.elrorio.inet;

/**
 * A message of the connection protocol that the connection routes by its type or recipient channel.
 */
public abstract class ChannelMessage extends AbstractMessage implements Visitable2 {

    protected ChannelMessage(int tag) {
        super(tag);
    }

    /** Tracks the message as the reply of a pending request. */
    public void accept(ChannelRequestVisitor visitor) {
        visitor.visit(this);
    }
}
