/*
 * Case-insensitive string equality used as the matcher when restricting cipher suites.
 */
package com.elrorio.inet.ftpsession;

import com.elrorio.util.functor.BinaryPredicate;

class IgnoreCaseMatcher extends BinaryPredicate<String, String> {

    final SecureFtpHandler owner;

    IgnoreCaseMatcher(SecureFtpHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean evaluate(String left, String right) {
        // A null left argument throws NullPointerException; a null right argument gives false.
        return left.equalsIgnoreCase(right);
    }
}
