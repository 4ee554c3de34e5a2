/*
 * Provides a channel manager that sets up its message routing on construction and then hands out
 * SFTP channels, protocol sessions and connections. The constructor creates a ChannelRegistry,
 * installs a MessageRouter as the listener and registers the registry as a channel handler. Only
 * after that does it call startReader, so reading begins with the handler already in place.
 * Afterwards, connect goes through the shared registry. openChannel, openConnection and
 * openLocalConnection pass this manager to static factories (SftpChannel.openChannel,
 * ChannelOpen2.open).
 */
package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;

public class Connector3 extends ChannelManager {

    /**
     * One registry per connector, shared between the handler registration in the constructor and
     * every later connect call.
     */
    protected final ChannelRegistry pool;

    public Connector3(SshSession transport, LoggerConfig loggerConfig) {
        super(transport, loggerConfig);
        pool = new ChannelRegistry();
        listener = new MessageRouter(this);
        addChannelHandler(MESSAGES[1], pool);
        // Kept last so that the pool and listener are fully assigned before any incoming message
        // can be read.
        startReader();
    }

    public SftpChannel openChannel(long windowSize, int packetSize) throws IOException, BaseException {
        return SftpChannel.openChannel(windowSize, packetSize, this);
    }

    public ProtocolSession connect(InetAddress address, int port) throws IOException, BaseException {
        Assert.notNull(address);
        // Only a lower bound is asserted here, so port 0 or a negative port fails with the message
        // text followed by the rejected port.
        Assert.greater(port, 0L, MESSAGES[0] + port);
        // Passes this manager along so the registry can build any channel it needs on top of it.
        return pool.getOrCreateChannel(address, port, this);
    }

    public Connection2 openConnection(int localId, int remoteId, ConnectionParameters localParams, ConnectionParameters remoteParams) throws IOException, BaseException {
        Assert.notNull(localParams);
        return ChannelOpen2.open(localId, remoteId, localParams, remoteParams, this);
    }

    public Connection2 openLocalConnection(int remoteId, int channelId, ConnectionParameters params) throws IOException, BaseException {
        // InetAddress.getLocalHost can throw UnknownHostException, an IOException, which
        // propagates to the caller; the remote side is described by that address with port 0.
        String hostAddress = InetAddress.getLocalHost().getHostAddress();
        return openConnection(remoteId, channelId, params, new ConnectionParameters(hostAddress, 0));
    }

    public ProtocolHeader getContext() {
        // Returns the version header reported by the remote peer of the underlying transport.
        return transport.getRemoteVersion();
    }

    private static final String[] MESSAGES = {
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if(a.length == 1) {
            a[0] ^= 76;
        }
        return a;
    }

    // XOR-decodes an obfuscated string constant with a five-byte rolling key
    private static String decode(char[] c) {
        for(int i = 0, l = c.length; i < l; i++) {
            char b = c[i];
            switch(i % 5) {
            case 0:
                b ^= 75;
                break;
            case 1:
                b ^= 1;
                break;
            case 2:
                b ^= 79;
                break;
            case 3:
                b ^= 4;
                break;
            default:
                b ^= 76;
                break;
            }
            c[i] = b;
        }
        return new String(c).intern();
    }

}
