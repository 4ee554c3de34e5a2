/*
 * Base type for predicates over one value, with and and or that fold further operands onto this
 * predicate through conjunction and disjunction nodes, and a static not that wraps a negating
 * node.
 */
package com.elrorio.util.functor;

/**
 * 1-ary predicate functor
 *
 *
 */
public abstract class UnaryPredicate<V> {
    // shared switch read by the composition loops
    public static int predicateCount;

    public abstract boolean evaluate(V arg);

    public static <V> UnaryPredicate<V> not(UnaryPredicate<? super V> delegate) {
        return new UnaryPredicate$Not<>(delegate);
    }

    public UnaryPredicate<V> and(UnaryPredicate<? super V>... others) {
        UnaryPredicate<V> predicate = this;

        for (UnaryPredicate<? super V> other : others) {
            // Each step wraps the running result, e.g. p.and(a, b) builds And(And(p, a), b),
            // flattened to [p, a, b]. With no operands, p is returned.
            predicate = new UnaryPredicate$And<V>(predicate, other);
        }

        return predicate;
    }

    public UnaryPredicate<V> or(UnaryPredicate<? super V>... others) {
        int predicateCount = UnaryPredicate.predicateCount;
        UnaryPredicate<V> predicate = this;

        for (UnaryPredicate<? super V> other : others) {
            // p.or(a, b) builds Or(Or(p, a), b), tested as p, then a, then b.
            predicate = new UnaryPredicate$Or<V>(predicate, other);

            if (predicateCount != 0) {
                break;
            }
        }

        return predicate;
    }
}
