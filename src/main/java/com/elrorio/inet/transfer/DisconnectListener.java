/*
 * MessageListener whose handle call disconnects the owning SessionClient; SessionClient.connect
 * installs one as the close listener of every channel it opens.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.Connection2;
import com.elrorio.inet.MessageListener;

public class DisconnectListener implements MessageListener {

    final SessionClient owner;

    protected DisconnectListener(SessionClient owner) {
        this.owner = owner;
    }

    public void handle(Connection2 connection) {
        owner.disconnect();
    }
}
