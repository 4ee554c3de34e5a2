/*
 * Factory contract that builds an AbstractMessage from an ExecRequest2 and a ChannelManager.
 */
package com.elrorio.inet;

public interface MessageFactory2
{

    public abstract AbstractMessage create(ExecRequest2 request, ChannelManager channelManager);
}
