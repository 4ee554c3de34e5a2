/*
 * Default reactions of a session to incoming packets. An error message disconnects the session. A
 * raw data packet is answered with a MessageNoPacket carrying the same timestamp. A key-exchange
 * init returns false. Data and display messages are accepted with no action. visitMessage lets a
 * message that implements MessageFilter pick its own visit overload, and any other message yields
 * false.
 */
package com.elrorio.inet;

public class DefaultMessageVisitor implements PacketVisitor {

    final SshSession handler;

    protected DefaultMessageVisitor(final SshSession handler) {
        this.handler = handler;
    }

    @Override
    public boolean visit(final ErrorMessage message) {
        this.handler.disconnect();
        return true;
    }

    @Override
    public boolean visit(final DataMessage message) {
        return true;
    }

    @Override
    public boolean visit(final DisplayMessage e) {
        return true;
    }

    @Override
    public boolean visit(final KexInitPacket message) {
        return false;
    }

    @Override
    public boolean visit(final RawDataPacket message) {
        try {
            // A failure to send the reply is swallowed, and the packet is still reported as
            // handled.
            this.handler.send(new MessageNoPacket(message.getTimestamp()));
        } catch (Exception ex) {}
        return true;
    }

    @Override
    public boolean visitMessage(final AbstractMessage message) {
        return message instanceof MessageFilter && ((MessageFilter)message).accept(this);
    }
}
