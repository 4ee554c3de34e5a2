/*
 * Stand-in for a phone sign-in service's SDK (net.phonefactor.pfsdk.PFAuthResult, not served by any
 * registry): the outcome of one sign-in call.
 */
package net.phonefactor.pfsdk;

/**
 * Whether the call confirmed the sign-in, and why not.
 */
public class PFAuthResult {

    private final boolean authenticated;
    private final int callStatus;
    private final String callStatusString;
    private final String messageError;

    PFAuthResult(boolean authenticated, int callStatus, String callStatusString, String messageError) {
        this.authenticated = authenticated;
        this.callStatus = callStatus;
        this.callStatusString = callStatusString;
        this.messageError = messageError;
    }

    public boolean getAuthenticated() {
        return authenticated;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public String getCallStatusString() {
        return callStatusString;
    }

    public String getMessageError() {
        return messageError;
    }
}
