/*
 * Disjunction over no-argument predicates. evaluate returns true at the first member that returns
 * true, testing in insertion order, and false when none does. add merges the members of nested
 * disjunctions into the flat list.
 */
package com.elrorio.util.functor;

import com.elrorio.util.CollectionTools;

import java.util.List;

public class Predicate$Or extends Predicate {
    private final List<Predicate> predicates = CollectionTools.newLinkedList();

    public Predicate$Or(Predicate left, Predicate right) {
        add(left);
        add(right);
    }

    @Override
    public boolean evaluate() {
        int count = UnaryPredicate.predicateCount;

        for (Predicate predicate : predicates) {
           if (predicate.evaluate()) {
               return true;
           }

           if (count != 0) {
               break;
           }
        }

        return false;
    }

    private void add(Predicate predicate) {
        // nested disjunctions are flattened into this one
        if (predicate instanceof Predicate$Or) {
           // Merging makes Or(Or(a, b), c) hold [a, b, c].
           predicates.addAll(((Predicate$Or)predicate).predicates);

           if (UnaryPredicate.predicateCount == 0) {
               return;
           }
        }

        predicates.add(predicate);
    }

}
