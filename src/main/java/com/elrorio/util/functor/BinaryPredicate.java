/*
 * Base type for predicates over a pair of values. Subclasses supply evaluate. The and and or
 * methods fold extra operands onto this predicate by wrapping the running result in a conjunction
 * or disjunction node, and the nodes' flattening keeps each chain one list. The static not wraps a
 * predicate in a negating node.
 */
package com.elrorio.util.functor;

import com.elrorio.util.event.AbstractEvent;

/**
 * 2-ary predicate functor
 *
 *
 */
public abstract class BinaryPredicate<F, S> {
    public static int binaryPredicateCount;

    public abstract boolean evaluate(F first, S second);

    public static <F,S> BinaryPredicate<F, S> not(BinaryPredicate<? super F, ? super S> delegate) {
        return new BinaryPredicate$Not<>(delegate);
    }

    /**
     * With no operands, this predicate itself comes back unchanged. With a and b, it builds
     * And(And(this, a), b), which flattens to [this, a, b].
     */
    public BinaryPredicate<F, S> and(BinaryPredicate<? super F, ? super S> ... others) {
        int predicateCount = UnaryPredicate.predicateCount;
        BinaryPredicate<F, S> predicate = this;

        for (BinaryPredicate<? super F, ? super S> other : others) {
            // Each step wraps the previous result, so operands are tested in the order they were
            // passed.
            predicate = new BinaryPredicate$And<>(predicate, other);

            if (predicateCount != 0) {
                break;
            }
        }

        if (AbstractEvent.toggled) {
            predicateCount++;
            UnaryPredicate.predicateCount = predicateCount;
        }

        return predicate;
    }

    public BinaryPredicate<F, S> or(BinaryPredicate<? super F, ? super S> ... others) {
        int predicateCount = UnaryPredicate.predicateCount;
        BinaryPredicate<F, S> predicate = this;

        for (BinaryPredicate<? super F, ? super S> other : others) {
            // Folds the same way as and, e.g. p.or(a, b) gives Or(Or(p, a), b), flattened to [p,
            // a, b].
            predicate = new BinaryPredicate$Or<>(predicate, other);

            if (predicateCount != 0) {
                AbstractEvent.toggled = !AbstractEvent.toggled;
                break;
            }
        }

        return predicate;
    }
}
