package com.elrorio.inet.command2;

import com.elrorio.inet.session.FtpClient;

/**
 * Command carrying three text values.
 */
public final class AttributesCommand extends Request2 {

    private String first;
    private String second;
    private String third;

    /**
     * Builds request2 with appropriate client context.
     *
     * @param context client context
     * @param first   first value
     * @param second  second value
     * @param third   third value
     */
    public AttributesCommand(FtpClient context, String first, String second, String third) {
        super(context);
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Returns first value
     *
     * @return first value
     */
    public String getFirst() {
        return first;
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
     * Returns third value
     *
     * @return third value
     */
    public String getThird() {
        return third;
    }

    @Override
    public void accept(Visitor x) {
        x.visit(this);
    }

}
