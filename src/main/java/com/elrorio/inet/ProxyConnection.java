/*
 * Connection2 subclass that builds its connector with the static createConnection from the three
 * timeouts, the parameters and the channel manager. It then passes that connector and the same
 * channel manager to the superclass constructor.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;

public class ProxyConnection extends Connection2 {

    /**
     * Must be static so it can run inside the super(...) call, before the instance exists.
     */
    protected static Connector2 createConnection(long initTimeout,
                                                 long connectTimeout,
                                                 long readTimeout,
                                                 ConnectionParameters parameters,
                                                 ChannelManager channelManager) {
        return null;
    }

    public ProxyConnection(long initTimeout,
                           long connectTimeout,
                           long readTimeout,
                           ConnectionParameters parameters,
                           ChannelManager channelManager) {
        super(createConnection(initTimeout, connectTimeout, readTimeout, parameters, channelManager),
              channelManager);
    }
}
