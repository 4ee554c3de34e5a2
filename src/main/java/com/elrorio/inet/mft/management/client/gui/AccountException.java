package com.elrorio.inet.mft.management.client.gui;

/**
 * A password refused by the domain's password rules: the minimum length (if one is set)
 * and which kinds of characters the rules ask for.
 */
public class AccountException extends GuiException {

    private final Integer minLength;
    private final boolean uppercase;
    private final boolean lowercase;
    private final boolean numeric;
    private final boolean nonAlphaNumeric;

    public AccountException(Integer minLength, boolean uppercase, boolean lowercase, boolean numeric, boolean nonAlphaNumeric) {
        this.minLength = minLength;
        this.uppercase = uppercase;
        this.lowercase = lowercase;
        this.numeric = numeric;
        this.nonAlphaNumeric = nonAlphaNumeric;
    }

    /** The minimum password length, or <code>null</code> when the rules set none. */
    public Integer getReason() {
        return minLength;
    }

    public boolean hasViolations() {
        return uppercase || lowercase || numeric || nonAlphaNumeric;
    }

    public boolean hasPrimaryViolation() {
        return uppercase;
    }

    public boolean hasSecondaryViolation() {
        return lowercase;
    }

    public boolean hasAdditionalViolation() {
        return numeric;
    }
}
