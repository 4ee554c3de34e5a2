package com.elrorio.inet;

/**
 * Raised when a new password breaks the complexity rules: too short,
 * or missing upper case, lower case, digit or non alphanumeric characters.
 */
public class PasswordComplexityError extends BaseExtensionBase {

    private final Integer minLength;
    private final boolean upperCase;
    private final boolean lowerCase;
    private final boolean numeric;
    private final boolean nonAlphaNumeric;

    /**
     * @param minLength minimal password length, 0 when not required
     * @param upperCase an upper case character is required
     * @param lowerCase a lower case character is required
     * @param numeric a digit is required
     * @param nonAlphaNumeric a non alphanumeric character is required
     */
    public PasswordComplexityError(int minLength, boolean upperCase, boolean lowerCase, boolean numeric,
                                   boolean nonAlphaNumeric) {
        this.minLength = minLength > 0 ? new Integer(minLength) : null;
        this.upperCase = upperCase;
        this.lowerCase = lowerCase;
        this.numeric = numeric;
        this.nonAlphaNumeric = nonAlphaNumeric;
    }

    /** Returns the minimal length, or null when none is required. */
    public Integer getValue() {
        return minLength;
    }

    /** Returns whether any character rule failed. */
    public boolean hasFailedRules() {
        return upperCase || lowerCase || numeric || nonAlphaNumeric;
    }

    public boolean firstRuleFailed() {
        return upperCase;
    }

    public boolean secondRuleFailed() {
        return lowerCase;
    }

    public boolean thirdRuleFailed() {
        return numeric;
    }

    public boolean fourthRuleFailed() {
        return nonAlphaNumeric;
    }
}
