package com.elrorio.util.cli;

/**
 * An option of one token: its value is the token itself.
 */
public class SingleOption extends AbstractOption {

    public SingleOption(String name, boolean required, int position) {
        super(name, required, position);
    }

}
