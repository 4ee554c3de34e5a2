/*
 * Adapts a binary predicate to a unary one by fixing its second argument at construction. evaluate
 * forwards each first argument with the stored second value to the base predicate.
 */
package com.elrorio.util.functor.adapters;

import com.elrorio.util.functor.BinaryPredicate;
import com.elrorio.util.functor.UnaryPredicate;

public class BoundSecondUnaryPredicate<F, S> extends UnaryPredicate<F> {
    private final BinaryPredicate<? super F, ? super S> base;
    private final S second;
    public static boolean checkFlag;

    public BoundSecondUnaryPredicate(BinaryPredicate<? super F, ? super S> base, S second) {
        this.base = base;
        this.second = second;
    }

    @Override
    public boolean evaluate(F first) {
        return base.evaluate(first, second);
    }

}
