/*
 * Exception built from a channel-open failure, keeping its additional info as the message and its
 * reason code for callers.
 */
package com.elrorio.inet;

public class ErrorInfo extends BaseException {

    private final long reasonCode;

    public ErrorInfo(ChannelOpenFailure cause) {

        super(cause.getAdditionalInfo());
        reasonCode = cause.getReasonCode();
    }

    public long getReasonCode() {
        return reasonCode;
    }
}
