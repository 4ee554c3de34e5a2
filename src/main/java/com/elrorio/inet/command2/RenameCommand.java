/*
 * Carries two text values for a rename with its client context. Neither value is checked, so
 * either may be null, and accept routes the command to Visitor.visit(RenameCommand).
 */
package com.elrorio.inet.command2;

import com.elrorio.inet.session.FtpClient;

public final class RenameCommand extends Request2 {

    private String first;
    private String second;

    public RenameCommand(FtpClient context, String first, String second) {
        super(context);
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    @Override
    public void accept(Visitor x) {
        x.visit(this);
    }

}
