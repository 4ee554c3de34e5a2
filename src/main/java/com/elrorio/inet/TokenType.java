/*
 * Defines a closed set of seven token type constants, each wrapping a string value set once in the
 * static block. fromValue maps a string back to a constant by comparing values in declaration
 * order and returning the first match. Unknown input throws IllegalArgumentException. equals and
 * hashCode both use the wrapped value, not identity, so constants with equal strings are
 * interchangeable in maps and comparisons.
 */
package com.elrorio.inet;

/**
 * The type of token.
 */
public final class TokenType {
    public static final TokenType alpha;
    public static final TokenType beta;
    public static final TokenType gamma;
    public static final TokenType delta;
    public static final TokenType epsilon;
    public static final TokenType zeta;
    public static final TokenType eta;
    private final String value;
    /**
     * Initialized before the static block, since static initializers run in textual order; used
     * only as the exception message in fromValue.
     */
    private static final String encodedName = decodeString(toCharKey(""));

    static {
        alpha = new TokenType("");
        beta = new TokenType("");
        gamma = new TokenType("");
        delta = new TokenType("");
        epsilon = new TokenType("");
        zeta = new TokenType("");
        // Only this constant's value is computed at class load rather than passed as a literal.
        eta = new TokenType(decodeString(toCharKey("")));
    }

    /**
     * Converts a string value to a token type.
     *
     * @param value the token type value.
     * @return the corresponding token type.
     * @throws java.lang.IllegalArgumentException if the string
     *                                            value does not correspond to a known type.
     */
    public static TokenType fromValue(final String value) {
        // Each check calls equals on the constant's value, so a null argument matches nothing and
        // ends in the exception.
        if (alpha.value.equals(value)) {
            return alpha;
        }
        if (beta.value.equals(value)) {
            return beta;
        }
        if (gamma.value.equals(value)) {
            return gamma;
        }
        if (delta.value.equals(value)) {
            return delta;
        }
        if (epsilon.value.equals(value)) {
            return epsilon;
        }
        if (zeta.value.equals(value)) {
            return zeta;
        }
        if (eta.value.equals(value)) {
            return eta;
        }
        // Reached only when none of the seven values equals the argument.
        throw new IllegalArgumentException(encodedName);
    }

    private TokenType(String value) {
        this.value = value;
    }

    /**
     * Returns the token type value.
     *
     * @return the token type value.
     */
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The class is final, so comparing classes behaves like an instanceof check.
        if (other == null || !getClass().equals(other.getClass())) {
            return false;
        }
        final TokenType code = (TokenType) other;
        // Two instances are equal whenever their value strings are equal.
        return value.equals(code.value);
    }

    @Override
    public int hashCode() {
        // Uses the value's hash, keeping hashCode consistent with equals.
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Copies the string into a new char array; only a one-char input is changed, XORed with 0x21.
     */
    private static char[] toCharKey(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] = (char) ((int) key[0] ^ 0x21);
        }
        return key;
    }

    /**
     * XORs each char of the array in place with a constant chosen by index mod 5, then interns the
     * result.
     */
    private static String decodeString(char[] key) {
        char[] string = key;
        for (int i = 0, b = key.length; i < b; i++) {
            switch (i % 5) {
                case 0:
                    string[i] ^= 0x5a;
                    break;
                case 1:
                    string[i] ^= 0x4;
                    break;
                case 2:
                    string[i] ^= 0x26;
                    break;
                case 3:
                    string[i] ^= 0x8;
                    break;
                default:
                    string[i] ^= 0x21;
                    break;
            }
        }
        return new String(string).intern();
    }
}
