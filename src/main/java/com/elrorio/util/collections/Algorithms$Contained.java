package com.elrorio.util.collections;

import com.elrorio.util.functor.BinaryPredicate;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.adapters.BoundFirstUnaryPredicate;

import java.util.Collection;

/**
 * A <code>Contained</code> is a <code>UnaryPredicate</code> that tests whether a <code>Collection</code>
 * holds a non-<code>null</code> element that a <code>BinaryPredicate</code> deems equivalent to a given element.
 */
class Algorithms$Contained<T, U>extends UnaryPredicate<T> {
    private final Collection<U> collection;
    private final BinaryPredicate<? super T, ? super U> predicate;

    /**
     * Constructs a <code>Contained</code> with the specified <code>Collection</code>
     * and <code>BinaryPredicate</code>.
     *
     * @param collection pertinent collection.
     * @param predicate pertinent predicate.
     */
    Algorithms$Contained(Collection<U> collection, BinaryPredicate<? super T, ? super U> predicate) {
        this.collection = collection;
        this.predicate = predicate;
    }

    /**
     * Tests whether the <code>Collection</code> holds a non-<code>null</code> element deemed equivalent
     * to the given one by the <code>BinaryPredicate</code>.
     *
     * @param element pertinent element.
     * @return <code>true</code> if such an element is found, and <code>false</code> otherwise.
     */
    @Override
    public boolean evaluate(T element) {
        return Algorithms.find(collection,
                new BoundFirstUnaryPredicate(predicate, element)) != null;
    }

}
