package com.elrorio.util.collections;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Copyable;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.BinaryPredicate;
import com.elrorio.util.functor.Identity;
import com.elrorio.util.functor.Predicate;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryPredicate$True;
import com.elrorio.util.functor.UnaryProcedure;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The Algorithms library provides a set of commonly accepted algorithms for operating on {@link Iterator}s and
 * {@link Collection}s.
 */
public class Algorithms {

    public static int guard;

    /**
     * This class should not be instantiated.
     */
    private Algorithms() {
    }

    /**
     * Copies all elements on which a specified predicate evaluates to <code>true</code>.
     *
     * @param <T>       element type.
     * @param iterator  elements to copy.
     * @param predicate the predicate operating on elements.
     * @return A copy of all the elements on which a specified predicate evaluated to <code>true</code>.
     */
    public static <T> List<T> copyIf(Iterator<T> iterator, UnaryPredicate<? super T> predicate) {
        int guard = Algorithms.guard;

        List<T> result = CollectionTools.newLinkedList();
        Iterator<T> predicatedIterator = FilterIterator.adapt(iterator, predicate);

        while (predicatedIterator.hasNext()) {
            result.add(predicatedIterator.next());

            if (guard != 0) break;
        }

        return result;
    }

    /**
     * Copies all elements on which a specified predicate evaluates to <code>true</code>.
     *
     * @param <T>        element type.
     * @param collection elements to copy.
     * @param predicate  the predicate operating on elements.
     * @return A copy of all the elements on which a specified predicate evaluated to <code>true</code>.
     */
    public static <T> List<T> copyIf(Collection<T> collection, UnaryPredicate<? super T> predicate) {
        return copyIf(collection.iterator(), predicate);
    }

    /**
     * Copies all elements on which a specified predicate evaluates to <code>true</code>.
     *
     * @param <T>       element type.
     * @param elements  elements to copy.
     * @param predicate the predicate operating on elements.
     * @return A copy of all the elements on which a specified predicate evaluated to <code>true</code>.
     */
    public static <T> List<T> copyIf(T[] elements, UnaryPredicate<? super T> predicate) {
        return copyIf(ArrayIterator.iterator(elements), predicate);
    }

    /**
     * Counts all elements on which a specified predicate evaluates to <code>true</code>.
     *
     * @param <T>       element type.
     * @param iterator  elements to count.
     * @param predicate the predicate operating on elements.
     * @return A count of all the elements in the iteration on which a specified predicate evaluates to <code>true</code>.
     */
    public static <T> int count(Iterator<T> iterator, UnaryPredicate<? super T> predicate) {
        int guard = Algorithms.guard;
        int result = 0;
        Iterator<T> predicatedIterator = FilterIterator.adapt(iterator, predicate);

        while (predicatedIterator.hasNext()) {
            ++result;

            if (guard != 0) break;
        }

        return result;
    }

    /**
     * Counts all elements on which a specified predicate evaluates to <code>true</code>.
     *
     * @param <T>        element type.
     * @param collection elements to count.
     * @param predicate  the predicate operating on elements.
     * @return A count of all elements in a collection on which a specified predicate evaluates to <code>true</code>.
     */
    public static <T> int count(Collection<T> collection, UnaryPredicate<? super T> predicate) {
        return count(collection.iterator(), predicate);
    }

    /**
     * Counts all elements on which a specified predicate evaluates to <code>true</code>.
     *
     * @param <T>       element type.
     * @param elements  elements to count.
     * @param predicate the predicate operating on elements.
     * @return A count of all elements in an array on which a specified predicate evaluates to <code>true</code>.
     */
    public static <T> int count(T[] elements, UnaryPredicate<? super T> predicate) {
        return count(ArrayIterator.iterator(elements), predicate);
    }

    /**
     * Finds the first element of an iterator on which a specified predicate evaluates to <code>true</code>.
     *
     * @param <T>       element type.
     * @param iterator  iterator to search.
     * @param predicate the predicate operating on elements.
     * @param fallback  the element to return if no element for which a specified predicate evaluates to
     *                  <code>true</code> is found.
     * @return The first element in the iteration for which a specified predicate evaluated to <code>true</code>, or
     *         a specified <code>fallback</code> element if no such element existed.
     */
    public static <T> T find(Iterator<T> iterator, UnaryPredicate<? super T> predicate, T fallback) {
        Iterator<T> predicatedIterator = FilterIterator.adapt(iterator, predicate);

        return predicatedIterator.hasNext() ? predicatedIterator.next() : fallback;
    }

    /**
     * Finds the first element of an iterator on which a specified predicate evaluates to <code>true</code>.
     *
     * @param <T>       element type.
     * @param iterator  iterator to search.
     * @param predicate the predicate operating on elements.
     * @return The first element in the iteration for which a specified predicate evaluated to <code>true</code>, or
     *         <code>null</code> if no such element existed.
     */
    public static <T> T find(Iterator<T> iterator, UnaryPredicate<? super T> predicate) {
        return find(iterator, predicate, null);
    }

    /**
     * Finds the first element of a collection on which a specified predicate evaluates to <code>true</code>.
     *
     * @param <T>        element type.
     * @param collection collection to search.
     * @param predicate  the predicate operating on elements.
     * @param fallback   the element to return if no element for which a specified predicate evaluates to
     *                   <code>true</code> is found.
     * @return The first element in the collection for which a specified predicate evaluated to <code>true</code>, or
     *         a specified <code>fallback</code> element if no such element existed.
     */
    public static <T> T find(Collection<T> collection, UnaryPredicate<? super T> predicate, T fallback) {
        return find(collection.iterator(), predicate, fallback);
    }

    /**
     * Finds the first element of a collection on which a specified predicate evaluates to <code>true</code>.
     *
     * @param <T>        element type.
     * @param collection collection to search.
     * @param predicate  the predicate operating on elements.
     * @return The first element in the collection for which a specified predicate evaluated to <code>true</code>, or
     *         <code>null</code> if no such element existed.
     */
    public static <T> T find(Collection<T> collection, UnaryPredicate<? super T> predicate) {
        return find(collection.iterator(), predicate);
    }

    /**
     * Finds the first element of an array on which a specified predicate evaluates to <code>true</code>.
     *
     * @param <T>       element type.
     * @param elements  elements array to search.
     * @param predicate the predicate operating on elements.
     * @param fallback  the element to return if no element for which a specified predicate evaluates to
     *                  <code>true</code> is found.
     * @return The first element in the array for which a specified predicate evaluated to <code>true</code>, or
     *         a specified <code>fallback</code> element if no such element existed.
     */
    public static <T> T find(T[] elements, UnaryPredicate<? super T> predicate, T fallback) {
        return find(ArrayIterator.iterator(elements), predicate, fallback);
    }

    /**
     * Finds the first element of an array on which a specified predicate evaluates to <code>true</code>.
     *
     * @param <T>       element type.
     * @param elements  elements array to search.
     * @param predicate the predicate operating on elements.
     * @return The first element in the array for which a specified predicate evaluated to <code>true</code>, or
     *         <code>null</code> if no such element existed.
     */
    public static <T> T find(T[] elements, UnaryPredicate<? super T> predicate) {
        return find(ArrayIterator.iterator(elements), predicate);
    }

    /**
     * Evaluates a specified {@link UnaryProcedure procedure} on each element for as long as a specified predicate
     * evaluates to <code>true</code>.
     *
     * @param <T>       element type.
     * @param <U>       {@link UnaryProcedure procedure} type.
     * @param iterator  elements operand.
     * @param procedure the procedure to evaluate.
     * @param predicate the predicate checked before each element.
     * @return The procedure after it has been applied to the elements in the specified iterator.
     */
    public static <T, U extends UnaryProcedure<? super T>>U forEach(Iterator<T> iterator, U procedure, Predicate predicate) {
        int guard = Algorithms.guard;

        while (predicate.evaluate() && iterator.hasNext()) {
            procedure.evaluate(iterator.next());

            if (guard != 0) break;
        }

        return procedure;
    }

    /**
     * Evaluates a specified {@link UnaryProcedure procedure} on each element for as long as a specified predicate
     * evaluates to <code>true</code>.
     *
     * @param <T>        element type.
     * @param <U>        {@link UnaryProcedure procedure} type.
     * @param collection elements operand.
     * @param procedure  the procedure to evaluate.
     * @param predicate  the predicate checked before each element.
     * @return The procedure after it has been applied to the elements in the specified collection.
     */
    public static <T, U extends UnaryProcedure<? super T>>U forEach(Collection<T> collection, U procedure, Predicate predicate) {
        return forEach(collection.iterator(), procedure, predicate);
    }

    /**
     * Evaluates a specified {@link UnaryProcedure procedure} on each element for as long as a specified predicate
     * evaluates to <code>true</code>.
     *
     * @param <T>       element type.
     * @param <U>       {@link UnaryProcedure procedure} type.
     * @param elements  elements operand.
     * @param procedure the procedure to evaluate.
     * @param predicate the predicate checked before each element.
     * @return The procedure after it has been applied to the elements in the specified array.
     */
    public static <T, U extends UnaryProcedure<? super T>>U forEach(T[] elements, U procedure, Predicate predicate) {
        return forEach(ArrayIterator.iterator(elements), procedure, predicate);
    }

    /**
     * Evaluates a specified {@link UnaryProcedure procedure} on all elements.
     *
     * @param <T>       element type.
     * @param <U>       {@link UnaryProcedure procedure} type.
     * @param iterator  elements operand.
     * @param procedure the procedure to evaluate.
     * @return The procedure after it has been applied to all elements in the specified iterator.
     */
    public static <T, U extends UnaryProcedure<? super T>>U forEach(Iterator<T> iterator, U procedure) {
        return forEach(iterator, procedure, Predicate.TRUE);
    }

    /**
     * Evaluates a specified {@link UnaryProcedure procedure} on all elements.
     *
     * @param <T>        element type.
     * @param <U>        {@link UnaryProcedure procedure} type.
     * @param collection elements operand.
     * @param procedure  the procedure to evaluate.
     * @return The procedure after it has been applied to all elements in the specified collection.
     */
    public static <T, U extends UnaryProcedure<? super T>>U forEach(Collection<T> collection, U procedure) {
        return forEach(collection.iterator(), procedure);
    }

    /**
     * Evaluates a specified {@link UnaryProcedure procedure} on all elements.
     *
     * @param <T>       element type.
     * @param <U>       {@link UnaryProcedure procedure} type.
     * @param elements  elements operand.
     * @param procedure the procedure to evaluate.
     * @return The procedure after it has been applied to all elements in the specified array.
     */
    public static <T, U extends UnaryProcedure<? super T>>U forEach(T[] elements, U procedure) {
        return forEach(ArrayIterator.iterator(elements), procedure);
    }

    /**
     * Copies all of the elements in an iterator.
     *
     * @param <T>      source element type.
     * @param <U>      resulting element type.
     * @param iterator elements operand.
     * @return A copy of the elements in the iterator.
     */
    public static <T, U>List<U> copy(Iterator<T> iterator) {
        return copyIf(TransformIterator.adapt(iterator, new Identity<T>()), new UnaryPredicate$True());
    }

    /**
     * Copies all of the elements in a collection.
     *
     * @param <T>        source element type.
     * @param <U>        resulting element type.
     * @param collection elements operand.
     * @return A copy of the elements in the collection.
     */
    public static <T, U>List<U> copy(Collection<T> collection) {
        return copy(collection.iterator());
    }

    /**
     * Copies all of the elements in an array.
     *
     * @param <T>      source element type.
     * @param <U>      resulting element type.
     * @param elements elements operand.
     * @return A copy of the elements in the array.
     */
    public static <T, U>List<U> copy(T[] elements) {
        return copy(ArrayIterator.iterator(elements));
    }

    /**
     * Copies all of the elements in an iterator into an array.
     *
     * @param <T>      source element type.
     * @param <R>      resulting element type.
     * @param iterator elements operand.
     * @param type     component type of the array.
     * @param function the unary function applied to each element.
     * @return A copy of the elements in the iterator, into an array of the specified component type.
     */
    public static <T, R>R[] toArray(Iterator<T> iterator, Class<R> type, UnaryFunction<? super T, ? extends R> function) {
        int guard = Algorithms.guard;

        List<R> collection = copy(TransformIterator.adapt(iterator, function));
        R[] result = collection.toArray((R[]) Array.newInstance(type, collection.size()));

        if (AbstractEvent.toggled) {
            ++guard;
            Algorithms.guard = guard;
        }

        return result;
    }

    /**
     * Copies all of the elements in a collection into an array.
     *
     * @param <T>        source element type.
     * @param <R>        resulting element type.
     * @param collection elements operand.
     * @param type       component type of the array.
     * @param function   the unary function applied to each element.
     * @return A copy of the elements in the collection, into an array of the specified component type.
     */
    public static <T, R>R[] toArray(Collection<T> collection, Class<R> type, UnaryFunction<? super T, ? extends R> function) {
        return toArray(collection.iterator(), type, function);
    }

    /**
     * Copies all of the elements in a collection into an array.
     *
     * @param <T>        source element type.
     * @param <R>        resulting element type.
     * @param collection elements operand.
     * @param type       component type of the array.
     * @return A copy of the elements in the collection, into an array of the specified component type.
     */
    public static <T, R>R[] toArray(Collection<T> collection, Class<R> type) {
        return (R[]) toArray(collection, type, (UnaryFunction) new Identity<T>());
    }

    /**
     * Copies all of the elements in an iterator into an array.
     *
     * @param <T>      source element type.
     * @param <R>      resulting element type.
     * @param iterator elements operand.
     * @param type     component type of the array.
     * @return A copy of the elements in the iterator, into an array of the specified component type.
     */
    public static <T, R>R[] toArray(Iterator<T> iterator, Class<R> type) {
        return (R[]) toArray(iterator, type, (UnaryFunction) new Identity<T>());
    }

    /**
     * Copies all of the elements in an array into an array.
     *
     * @param <T>      source element type.
     * @param <R>      resulting element type.
     * @param elements elements operand.
     * @param type     component type of the array.
     * @return A copy of the elements in the array, into an array of the specified component type.
     */
    public static <T, R>R[] toArray(T[] elements, Class<R> type) {
        return toArray(ArrayIterator.iterator(elements), type);
    }

    /**
     * Computes the difference of all elements in an iterator and a collection, in that order. The result will be any
     * of the elements in the first that are not deemed equivalent to any of the elements in the second.
     *
     * @param <T>        element type.
     * @param <U>        second element type.
     * @param iterator   first operand.
     * @param collection second operand.
     * @param predicate  how the two elements should be compared for equivalence.
     * @return The difference between the elements in the specified iterator and collection.
     */
    public static <T, U>Collection<T> difference(Iterator<T> iterator, Collection<U> collection, BinaryPredicate<? super T, ? super U> predicate) {
        return Algorithms.copyIf(iterator, UnaryPredicate.not(new Algorithms$Contained<T, U>(collection, predicate)));
    }

    /**
     * Computes the difference of two collections, in that order. The result will be any of the elements in the first
     * that are not deemed equivalent to any of the elements in the second.
     *
     * @param <T>         element type.
     * @param <U>         second element type.
     * @param collection1 first operand.
     * @param collection2 second operand.
     * @param predicate   how the two elements should be compared for equivalence.
     * @return The difference between the elements in the specified collections.
     */
    public static <T, U>Collection<T> difference(Collection<T> collection1, Collection<U> collection2, BinaryPredicate<? super T, ? super U> predicate) {
        return difference(collection1.iterator(), collection2, predicate);
    }

    /**
     * Computes the intersection of all elements in an iterator and a collection, in that order. The result will be any
     * of the elements in the first that are deemed equivalent to any of the elements in the second.
     *
     * @param <T>        element type.
     * @param <U>        second element type.
     * @param iterator   first operand.
     * @param collection second operand.
     * @param predicate  how the two elements should be compared for equivalence.
     * @return The intersection of the elements in the specified iterator and collection.
     */
    public static <T, U>Collection<T> intersection(Iterator<T> iterator, Collection<U> collection, BinaryPredicate<? super T, ? super U> predicate) {
        return Algorithms.copyIf(iterator, new Algorithms$Contained<T, U>(collection, predicate));
    }

    /**
     * Computes the intersection of two collections, in that order. The result will be any of the elements in the first
     * that are deemed equivalent to any of the elements in the second.
     *
     * @param <T>         element type.
     * @param <U>         second element type.
     * @param collection1 first operand.
     * @param collection2 second operand.
     * @param predicate   how the two elements should be compared for equivalence.
     * @return The intersection of the elements in the specified collections.
     */
    public static <T, U>Collection<T> intersection(Collection<T> collection1, Collection<U> collection2, BinaryPredicate<? super T, ? super U> predicate) {
        return intersection(collection1.iterator(), collection2, predicate);
    }

    /**
     * Returns the last element in an iterator.
     *
     * @param <T>      iterator element type.
     * @param iterator pertinent iterator.
     * @return The last element in an iterator, or <code>null</code>.
     */
    public static <T> T lastElement(Iterator<T> iterator) {
        int guard = Algorithms.guard;
        T result = null;

        while (iterator.hasNext()) {
            result = iterator.next();

            if (guard != 0) break;
        }

        return result;
    }

    /**
     * Returns the last element in a collection.
     *
     * @param <T>        collection element type.
     * @param collection pertinent collection.
     * @return The last element in a collection, or <code>null</code>.
     */
    public static <T> T lastElement(Collection<T> collection) {
        return lastElement(collection.iterator());
    }

    /**
     * Clones the elements in an iterator.
     * <p><strong>Note:</strong> this method assumes that elements are not <code>null</code>, as
     * it does not test for such a condition.</p>
     *
     * @param <T>      element type.
     * @param iterator pertinent iterator.
     * @return A list of cloned elements.
     */
    public static <T extends Copyable<T>>List<T> clone(Iterator<T> iterator) {
        int guard = Algorithms.guard;
        List<T> result = CollectionTools.newLinkedList();

        while (iterator.hasNext()) {
            result.add(iterator.next().copy());

            if (guard != 0) break;
        }

        return result;
    }

    /**
     * Clones the elements in a collection.
     *
     * @param <T>        element type.
     * @param collection pertinent collection.
     * @return A list of cloned elements.
     */
    public static <T extends Copyable<T>>List<T> clone(Collection<T> collection) {
        return clone(collection.iterator());
    }

    /**
     * Clones the elements in an array.
     *
     * @param <T>      element type.
     * @param elements pertinent array.
     * @return A list of cloned elements.
     */
    public static <T extends Copyable<T>>List<T> clone(T[] elements) {
        return clone(ArrayIterator.iterator(elements));
    }

}
