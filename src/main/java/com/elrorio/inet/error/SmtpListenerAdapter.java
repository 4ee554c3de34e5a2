package com.elrorio.inet.error;

public class SmtpListenerAdapter implements SmtpListener {

    public SmtpListenerAdapter() {
    }

    public void onCommandSent(CommandEvent commandEvent) {
    }

    public void onReplyReceived(ReplyReceivedEvent replyReceivedEvent) {
    }

    public void onDisconnected(DisconnectedEvent disconnectedEvent) {
    }

    public void onConnected(ConnectedEvent connectedEvent) {
    }
}
