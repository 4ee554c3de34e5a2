/*
 * Routes channel-level messages to a ChannelManager. Open requests and exec requests go to
 * dedicated manager handlers, and confirmations, failures, data and generic channel messages go to
 * track. Messages addressed by recipient channel are forwarded to the matching Connection2.
 */
package com.elrorio.inet;

public class MessageRouter implements ChannelRequestVisitor {

    final ChannelManager manager;

    protected MessageRouter(ChannelManager manager) {
        this.manager = manager;
    }


    public void visit(AbstractMessage message) {
        // Only Visitable2 messages are dispatched again to a typed visit method. Any other message
        // is ignored without notice.
        if (message instanceof Visitable2) {
            ((Visitable2) message).accept(this);
        }
    }


    public void visit(ChannelMessage message) {
        manager.track(message);
    }


    public void visit(DataPayload message) {
        manager.track(message);
    }


    public void visit(ChannelOpen message) {
        manager.handleChannelOpen(message);
    }


    public void visit(ChannelOpenConfirmation message) {
        manager.track(message);
    }


    public void visit(ChannelOpenFailure message) {
        manager.track(message);
    }


    /**
     * The channel is looked up with a boxed Long key. If no channel is registered for that number,
     * the message is dropped.
     */
    public void visit(long recipientChannel, AbstractMessage message) {
        Connection2 channel =
                (Connection2)
                        manager.channels.get(new Long(recipientChannel));

        if (channel != null)
            channel.sendMessage(message);
        }


    public void visit(ExecRequest2 message) {
        manager.handleRequest(message);
    }
}
