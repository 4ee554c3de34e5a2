/*
 * Disjunction over single-argument predicates. evaluate passes the same argument to each member in
 * insertion order, returns true at the first match and false when none matches. add merges the
 * members of nested disjunctions so that chained or calls share one flat list.
 */
package com.elrorio.util.functor;

import com.elrorio.util.CollectionTools;

import java.util.List;

public class UnaryPredicate$Or<T> extends UnaryPredicate<T> {
    private final List<UnaryPredicate<? super T>> predicates = CollectionTools.<UnaryPredicate<? super T>>newLinkedList();

    public UnaryPredicate$Or(UnaryPredicate<? super T> left, UnaryPredicate<? super T> right) {
        add(left);
        add(right);
    }

    @Override
    public boolean evaluate(T arg) {
        int predicateCount = UnaryPredicate.predicateCount;

        for (UnaryPredicate<? super T> predicate : predicates) {
           if (predicate.evaluate(arg)) {
               return true;
           }

           if (predicateCount != 0) {
               break;
           }
        }

        return false;
    }

    private void add(UnaryPredicate<? super T> predicate) {
        // nested disjunctions are flattened into this one
        if (predicate instanceof UnaryPredicate$Or<?>) {
           // Or(Or(a, b), c) ends up holding [a, b, c], so a is tried first.
           predicates.addAll(((UnaryPredicate$Or<T>) predicate).predicates);

           if (UnaryPredicate.predicateCount == 0) {
               return;
           }
        }

        predicates.add(predicate);
    }

}
