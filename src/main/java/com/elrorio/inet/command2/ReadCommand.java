package com.elrorio.inet.command2;

import com.elrorio.inet.session.FtpClient;

public final class ReadCommand extends RangeCommand {

    /**
     * Builds request2 with appropriate client context.
     *
     * @param context client context
     * @param source  source path
     * @param target  target path
     * @param offset  offset
     * @param length  length
     */
    public ReadCommand(FtpClient context, String source, String target, long offset, long length) {
        super(context, source, target, offset, length);
    }

    @Override
    public void accept(Visitor x) {
        x.visit(this);
    }

}
