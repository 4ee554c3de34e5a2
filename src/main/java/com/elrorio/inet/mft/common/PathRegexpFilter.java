package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.util.StringFilter;
import com.elrorio.util.functor.UnaryFunction;

/**
 * Puts the install folder, the domain and the user name in place of their variables in a path.
 */
public final class PathRegexpFilter extends StringFilter {

    private final UnaryFunction<String, String> filter;

    public PathRegexpFilter(String domainName, String username) {
        filter = Variables.templateFilter(domainName, username);
    }

    protected String doApply(String path) {
        return filter.evaluate(path);
    }
}
