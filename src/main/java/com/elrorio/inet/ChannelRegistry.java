/*
 * Keeps a synchronized list of ProtocolSession objects and matches each incoming ChannelOpen
 * request to one of them by a numeric id read from the request data. create parses that id, finds
 * the session whose getVersion equals it and lets that session answer through wake. Any failure
 * along that path becomes a ChannelOpenFailure reply instead. Sessions enter the list through
 * getOrCreateChannel and leave it through unregister.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Registry of protocol channels.
 */
public class ChannelRegistry implements MessageFactory {
    public static final String LABEL;
    private static final String MISSING_PREFIX;
    static {
      final char[] c_lbl = toCharArrayMasked("");
      LABEL = unmaskString(c_lbl);
      final char[] c_miss = toCharArrayMasked("");
      MISSING_PREFIX = unmaskString(c_miss);
    }
    private final List channels = Collections.synchronizedList(new ArrayList());
    /**
     * Handles channel open request with the registered channel.
     *
     * @param r open request
     *
     * @return reply message
     */
    public AbstractMessage create(final ChannelOpen r, final ChannelManager source) {
        try {
            return findChannel(readChannelId(r)).wake(r);
        } catch (final Exception e) {
            // Any exception, whether from a malformed payload, an unknown id or the session
            // itself, is turned into a failure reply addressed to the sender's channel rather than
            // propagated.
            return new ChannelOpenFailure(r.getSenderChannel(), 1L, "", "");
        }
    }
    private int readChannelId(final ChannelOpen r) throws IOException {
        final ByteArrayInputStream in = new ByteArrayInputStream(r.getData());
        // The data starts with a length-prefixed byte field that is read and discarded; the 32-bit
        // channel id follows it.
        LengthPrefixedIO.readBytes(in);
        return UInt32.readInt(in);
    }
    private ProtocolSession findChannel(final int id) throws BaseException {
        // Iterating a synchronized list needs its lock held by hand, or a concurrent register or
        // unregister could break the iterator.
        synchronized (channels) {
            for (final Iterator iter = channels.iterator(); iter.hasNext();) {
                final ProtocolSession channel = (ProtocolSession)iter.next();
                if (id == channel.getVersion()) {
                    return channel;
                }
            }
        }
        // Reached only when no registered session has the id; the message appends the id to the
        // fixed prefix.
        throw new BaseException(MISSING_PREFIX + id);
    }
    /**
     * Returns channel with specified destination IP and ID, creating it if necessary.
     *
     * @return channel
     *
     * @throws java.io.IOException if i/o error occurs
     * @throws BaseException if error occurs
     */
    public ProtocolSession getOrCreateChannel(final InetAddress requester, final int requestId, final ChannelManager source)
            throws IOException, BaseException {
        ProtocolSession channel = findChannel(requestId);
        if (channel == null) {
            channel = new ProtocolSession(requester, requestId, source);
            register(channel);
        }

        return channel;
    }
    private void register(final ProtocolSession r) {
        Assert.notNull(r);
        channels.add(r);
    }
    public void unregister(final ProtocolSession r) {
        Assert.notNull(r);
        channels.remove(r);
    }
    /**
     * Only a one-character input has its character XORed; any other array is returned unchanged.
     */
    private static char[] toCharArrayMasked(final String source) {
      final char[] chars = source.toCharArray();
      if (chars.length == 1) {
        chars[0] ^= 13;
      }
      return chars;
    }
    private static String unmaskString(final char[] chars) {
      for (int index = 0, total = chars.length; index < total; index++) {
        chars[index] ^= switch(index % 5) {
          case 0 -> 16;
          case 1 -> 69;
          case 2 -> 121;
          case 3 -> 61;
          default -> 13;
        };
      }
      return new String(chars).intern();
    }
}
