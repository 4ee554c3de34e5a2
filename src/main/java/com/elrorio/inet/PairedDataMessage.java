package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * The debug message of a server session: whether to display it, the text and its language tag.
 */
public class PairedDataMessage extends LimitedRequest {

    private final boolean flag;
    private final byte[] first;
    private final byte[] second;

    public PairedDataMessage(ClientSessionContext context, boolean flag, byte[] first, byte[] second) {
        super(context);
        Assert.notNull(first);
        Assert.notNull(second);
        this.flag = flag;
        this.first = first;
        this.second = second;
    }

    /** Returns whether the text should be displayed. */
    public boolean isFlag() {
        return flag;
    }

    /** Returns the text. */
    public byte[] getFirst() {
        return first;
    }

    /** Returns the language tag. */
    public byte[] getSecond() {
        return second;
    }

    @Override
    public String getName() {
        return "debug";
    }

    @Override
    public String getParametersString() {
        return StringTools.decode(first, "UTF-8");
    }

    @Override
    protected void accept(EventHandler handler) {
        ((FileEventListener) handler).onStatusChange(this);
    }
}
