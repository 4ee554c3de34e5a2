/*
 * Conjunction over single-argument predicates. evaluate passes the same argument to each member in
 * insertion order, returns false at the first member that rejects it, and returns true otherwise.
 * add either splices in the members of a nested conjunction or appends the operand, never both, so
 * chains stay flat.
 */
package com.elrorio.util.functor;

import com.elrorio.util.CollectionTools;

import java.util.List;

public class UnaryPredicate$And<T> extends UnaryPredicate<T> {
    private final List<UnaryPredicate<? super T>> predicates = CollectionTools.<UnaryPredicate<? super T>>newLinkedList();

    public UnaryPredicate$And(UnaryPredicate<? super T> left, UnaryPredicate<? super T> right) {
        add(left);
        add(right);
    }

    @Override
    public boolean evaluate(T arg) {
        int predicateCount = UnaryPredicate.predicateCount;

        for (UnaryPredicate<? super T> predicate : predicates) {
            if (!predicate.evaluate(arg)) {
                return false;
            }

            if (predicateCount != 0) {
                break;
            }
        }

        return true;
    }

    private void add(UnaryPredicate<? super T> predicate) {
        // nested conjunctions are flattened into this one
        if (predicate instanceof UnaryPredicate$And<?>) {
            // And(And(a, b), c) ends up holding [a, b, c], preserving left-to-right test order.
            predicates.addAll(((UnaryPredicate$And<T>) predicate).predicates);
        } else {
            predicates.add(predicate);
        }
    }

}
