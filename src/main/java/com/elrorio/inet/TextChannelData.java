package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * The directory removal request (type 15): request id and path.
 */
public class TextChannelData extends ChannelEvent {

    private final byte[] data;

    public TextChannelData(ClientSessionContext context, long requestId, byte[] data) {
        super(context, requestId);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /** Returns the path, decoded as UTF-8. */
    public String getText() {
        return StringTools.decode(data, "UTF-8");
    }

    @Override
    public String getName() {
        return "rmdir";
    }

    @Override
    public String getParametersString() {
        return timestamp + " " + getText();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResultEventHandler4) handler).onResult(this);
    }
}
