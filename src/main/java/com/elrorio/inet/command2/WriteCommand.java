package com.elrorio.inet.command2;

import com.elrorio.inet.session.FtpClient;

public final class WriteCommand extends RangeCommand {

    /**
     * Builds request2 with appropriate client context.
     *
     * @param context client context
     * @param source  source for this command
     * @param target  target for this command
     * @param offset  offset
     * @param length  length
     */
    public WriteCommand(FtpClient context, String source, String target, long offset, long length) {
        super(context, source, target, offset, length);
    }

    @Override
    public void accept(Visitor x) {
        x.visit(this);
    }

}
