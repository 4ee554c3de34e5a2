package com.elrorio.inet.command2;

import com.elrorio.inet.session.FtpClient;

/**
 * Command carrying two text values.
 */
public final class MoveCommand extends Request2 {

    private String first;
    private String second;

    /**
     * Builds request2 with appropriate client context.
     *
     * @param context client context
     * @param first   first value
     * @param second  second value
     */
    public MoveCommand(FtpClient context, String first, String second) {
        super(context);
        this.first = first;
        this.second = second;
    }

    /**
     * Returns second value
     *
     * @return second value
     */
    public String getSecond() {
        return second;
    }

    /**
     * Returns first value
     *
     * @return first value
     */
    public String getFirst() {
        return first;
    }

    @Override
    public void accept(Visitor x) {
        x.visit(this);
    }

}
