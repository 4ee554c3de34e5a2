/*
 * Gives every SmtpListener callback an empty body, so a subclass overrides only the events it
 * needs and registers with BaseClient.addListener to receive them.
 */
package com.elrorio.inet.error;

import com.elrorio.inet.event.ConnectedEvent;
import com.elrorio.inet.event.DisconnectedEvent;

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
