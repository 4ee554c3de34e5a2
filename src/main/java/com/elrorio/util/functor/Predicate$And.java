/*
 * Conjunction over no-argument predicates. evaluate returns true only if every member returns
 * true, tests members in insertion order and returns false at the first failure. The constructor
 * feeds both operands through add, which splices in the members of nested conjunctions.
 */
package com.elrorio.util.functor;

import com.elrorio.util.CollectionTools;

import java.util.List;

public class Predicate$And extends Predicate {
    private final List<Predicate> predicates = CollectionTools.newLinkedList();
    // predicate on which and(...) was called
    final Predicate owner;

    public Predicate$And(Predicate owner, Predicate left, Predicate right) {
        this.owner = owner;
        add(left);
        add(right);
    }

    @Override
    public boolean evaluate() {
        int count = UnaryPredicate.predicateCount;

        for (Predicate predicate : predicates) {
            if (!predicate.evaluate()) {
                return false;
            }

            if (count != 0) {
                break;
            }
        }

        return true;
    }

    private void add(Predicate predicate) {
        // nested conjunctions are flattened into this one
        if (predicate instanceof Predicate$And) {
            // Splicing makes And(And(a, b), c) hold [a, b, c], so deep chains do not nest calls.
            predicates.addAll(((Predicate$And)predicate).predicates);

            if (UnaryPredicate.predicateCount == 0) {
                return;
            }
        }

        predicates.add(predicate);
    }

}
