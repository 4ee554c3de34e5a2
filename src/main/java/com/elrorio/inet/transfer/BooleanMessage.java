/*
 * Carries one boolean as a Message; the value is fixed at construction because there is no setter.
 */
package com.elrorio.inet.transfer;

/**
 * Boolean message.
 */
public final class BooleanMessage implements Message {

    private boolean value;

    public BooleanMessage(boolean aValue) {
        value = aValue;
    }


    public boolean getValue() {
        return value;
    }

}
