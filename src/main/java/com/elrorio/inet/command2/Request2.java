/*
 * Base for every command. It holds the client context, checked with Assert.notNull, and a public
 * static toggleFlag that RangeCommand rewrites and SeekCommand reads.
 */
package com.elrorio.inet.command2;

import com.elrorio.inet.session.FtpClient;
import com.elrorio.util.Assert;

public abstract class Request2 {

    private final FtpClient context;
    public static boolean toggleFlag = false;

    protected Request2(FtpClient context) {
        Assert.notNull(context);
        this.context = context;
    }

    public FtpClient getContext() {
        return context;
    }

    public abstract void accept(Visitor visitor);
}
