package com.elrorio.inet.command2;

import com.elrorio.inet.session.FtpClient;

/**
 * Command carrying a single text value.
 */
public final class DirectoryCommand extends Request2 {

    private final String text;

    /**
     * Builds request2 with appropriate client context.
     *
     * @param context client context
     * @param text    text of this command.
     */
    public DirectoryCommand(FtpClient context, String text) {
        super(context);
        this.text = text;
    }

    /**
     * Returns text of this command
     *
     * @return text of this command
     */
    public String getText() {
        return text;
    }

    @Override
    public void accept(Visitor x) {
        x.visit(this);
    }

}
