package com.elrorio.util.cli;

import java.util.Arrays;

/**
 * An option that is one of some tokens: its value is the token given.
 */
public class MutuallyExclusiveOption extends AbstractOption {

    private final String[] names;

    public MutuallyExclusiveOption(String[] names, boolean required, int position) {
        super(join(names), required, position);
        this.names = names;
    }

    @Override
    protected boolean found(String token) {
        return Arrays.asList(names).contains(token);
    }

    private static String join(String[] names) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            text.append(i > 0 ? "|" : "").append(names[i]);
        }
        return text.toString();
    }

}
