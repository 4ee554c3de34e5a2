/*
 * Holds the source, target, offset and length shared by ReadCommand and WriteCommand. Only source
 * is checked with Assert.notNull; target, offset and length are stored as given.
 */
package com.elrorio.inet.command2;

import com.elrorio.inet.session.FtpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public abstract class RangeCommand extends Request2 {

    private String source;
    private String target;
    private long offset;
    private long length;

    protected RangeCommand(FtpClient context, String source, String target, long offset, long length) {
        super(context);
        // The value read here is what gets negated below when AbstractEvent.toggled is set, so
        // false read here leaves Request2.toggleFlag true afterwards.
        boolean enableFlag = Request2.toggleFlag;
        Assert.notNull(source);
        this.source = source;
        this.target = target;
        this.offset = offset;
        this.length = length;
        if (AbstractEvent.toggled) {
            Request2.toggleFlag = !enableFlag;
        }
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

}
