package com.elrorio.inet.mft.subsystems.searching.queries;

/**
 * How a searched value compares with a file's value.
 */
public enum Predicate {

    EQUALS("="), GREATER(">"), LESS("<");

    private final String literal;

    Predicate(String literal) {
        this.literal = literal;
    }

    /** The predicate written as "=", "&gt;" or "&lt;". */
    public static Predicate forLiteral(String literal) {
        for (Predicate predicate : values()) {
            if (predicate.literal.equals(literal)) {
                return predicate;
            }
        }
        throw new IllegalArgumentException(literal);
    }
}
