package com.elrorio.inet;

/**
 * Answers the requests of the peer to open a channel of one type.
 */
public interface MessageFactory {

    /** Returns the confirmation or the failure of the channel open request. */
    AbstractMessage create(ChannelOpen request, ChannelManager manager);
}
