package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;

import java.io.IOException;

/**
 * Defines an interface for messages that can be visited by
 * <i>RecordVisitor</i> instances.
 */
public interface MessageVisitor {

    /**
     * Accepts a visitor so that it can visit this instance and build the
     * result passing back through the return value for instance.
     *
     * @param visitor <i>RecordVisitor</i> implementor
     * @return <i>ProtocolMessage</i> produced by the visitor
     * @throws IOException if an <b>I/O</b> error occurs
     */
    ProtocolMessage accept(RecordVisitor visitor) throws IOException;
}
