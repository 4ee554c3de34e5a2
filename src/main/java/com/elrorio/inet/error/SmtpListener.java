/*
 * Callbacks that BaseClient calls in the caller's thread for each command written, each complete
 * reply read, each connect and each disconnect, once a listener is registered with addListener.
 */
package com.elrorio.inet.error;

import com.elrorio.inet.event.ConnectedEvent;
import com.elrorio.inet.event.DisconnectedEvent;

import java.util.EventListener;

public interface SmtpListener extends EventListener {

    public abstract void onCommandSent(CommandEvent CommandEvent);

    public abstract void onReplyReceived(ReplyReceivedEvent ReplyReceivedEvent);

    public abstract void onDisconnected(DisconnectedEvent DisconnectedEvent);

    public abstract void onConnected(ConnectedEvent connectedEvent);
}
