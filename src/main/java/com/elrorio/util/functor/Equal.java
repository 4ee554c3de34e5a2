package com.elrorio.util.functor;

/**
 * True for equal arguments (both null included).
 */
public class Equal extends BinaryPredicate<Object, Object> {

    @Override
    public boolean evaluate(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

}
