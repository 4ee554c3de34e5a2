package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for simplify object creation process
 */
@SuppressWarnings("unchecked")
public class CollectionTools {

    public static <T> T[] array(T... array) {
        return array;
    }

    /**
     * Creates generified ArrayList
     *
     * @param <T> type of object that will be stored in this list
     * @return never null
     */
    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }

    /**
     * Creates generified LinkedList
     *
     * @param <T> type of object that will be stored in this list
     * @return never null
     */
    public static <T> List<T> newLinkedList() {
        return new LinkedList<T>();
    }

    /**
     * Creates generified LinkedList with provided elements added
     *
     * @param elements to add
     * @param <T> type of object that will be stored in this list
     * @param <U>
     * @return never null
     */
    public static <T, U extends T> List<T> list(U... elements) {
        List<T> list = newLinkedList();
        for (int i = 0; i < elements.length; i++) {
            list.add(elements[i]);
        }
        return list;
    }

    /**
     * Creates generified HashSet
     *
     * @param <T> type of object that will be stored in this set
     * @return never null
     */
    public static <T> Set<T> newSet() {
        return new HashSet<T>();
    }

    /**
     * Creates generified LinkedHashSet
     *
     * @param <T> type of object that will be stored in this set
     * @return never null
     */
    public static <T> Set<T> newLinkedSet() {
        return new LinkedHashSet<T>();
    }

    /**
     * Creates generified LinkedHashSet with provided elements added
     *
     * @param elements to add
     * @param <T> type of object that will be stored in this set
     * @param <U>
     * @return never null
     */
    public static <T, U extends T> Set<T> set(U... elements) {
        Set<T> list = newLinkedSet();
        for (int i = 0; i < elements.length; i++) {
            list.add(elements[i]);
        }
        return list;
    }

    /**
     * Crates generified HashMap
     *
     * @param <K> key type
     * @param <V> value type
     * @return never null
     */
    public static <K, V> Map<K, V> newMap() {
        return new HashMap<K, V>();
    }

    /**
     * Crates generified LinkedHashMap
     *
     * @param <K> key type
     * @param <V> value type
     * @return never null
     */
    public static <K, V> Map<K, V> newLinkedMap() {
        return new LinkedHashMap<K, V>();
    }

    /**
     * Creates generified ArrayList, and adds <code>source</code> to created list.
     *
     * @param source the given collection
     * @param <T> type of element in list
     * @return never null
     */
    public static <T> List<T> copy(List<T> source) {
        return source != null ? new ArrayList<T>(source) : CollectionTools.<T>newList();
    }

    /**
     * Creates a LinkedList and adds elements of <code>source</code> to it.
     *
     * @param source the given list
     * @param <T> element type in list
     * @return never null
     */
    public static <T, U extends T> List<T> copyLinked(List<U> source) {
        return source != null ? new LinkedList<T>(source) : CollectionTools.<T>newLinkedList();
    }

    /**
     * Creates generified HashSet, and adds <code>source</code> to created set.
     *
     * @param source the given collection
     * @param <T> type of element in set
     * @return never null
     */
    public static <T> Set<T> copy(Set<T> source) {
        return source != null ? new HashSet<T>(source) : CollectionTools.<T>newSet();
    }

    /**
     * Creates generified LinkedHashSet, and adds <code>source</code> to created set.
     *
     * @param source the given collection
     * @param <T> type of element in set
     * @return never null
     */
    public static <T> Set<T> copyLinked(Set<T> source) {
        return source != null ? new LinkedHashSet<T>(source) : CollectionTools.<T>newLinkedSet();
    }

    /**
     * Creates generified HashMap, and adds <code>source</code> to created map.
     *
     * @param source the given map to copy elements from
     * @param <K>    type of keys in mapz
     * @param <V>    type of value in map
     * @return never null
     */
    public static <K, V> Map<K, V> copy(Map<K, V> source) {
        return source != null ? new HashMap<K, V>(source) : CollectionTools.<K, V>newMap();
    }

    /**
     * Creates generified LinkedHashMap, and adds <code>source</code> to created map.
     *
     * @param source the given map to copy elements from
     * @param <K>    type of keys in mapz
     * @param <V>    type of value in map
     * @return never null
     */
    public static <K, V> Map<K, V> copyLinked(Map<K, V> source) {
        return source != null ? new LinkedHashMap<K, V>(source) : CollectionTools.<K, V>newLinkedMap();
    }

    /**
     * Creates a LinkedHashMap populated with elements of provided arrays. The
     * first element of each array corresponds with its counterpart in the
     * other.
     *
     * @param keys   source key elements
     * @param values source value elements
     * @param <K>    type of keys in map
     * @param <V>    type of values in map
     * @return never null linked map
     * @throws ArrayIndexOutOfBoundsException if the values array is shorter than the keys array
     */
    public static <K, V> Map<K, V> map(K[] keys, V[] values) {
        Map<K, V> map = newLinkedMap();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    /**
     * Creates a map populated with the provided collections. The first element
     * of each collection corresponds to its counterpart in the other, and so on.
     *
     * @param keys   collection of keys
     * @param values collection of values
     * @param <K>    type of key in map
     * @param <V>    type of value in map
     * @return newly created map
     */
    public static <K, V> Map<K, V> map(Collection<K> keys, Collection<V> values) {
        Map<K, V> map = newLinkedMap();
        Iterator<K> keysIter = keys.iterator();
        Iterator<V> valuesIter = values.iterator();

        while (keysIter.hasNext() && valuesIter.hasNext()) {
            map.put(keysIter.next(), valuesIter.next());
        }
        return map;
    }

    /**
     * Creates a list holding the elements of all given collections
     *
     * @param collections elements
     * @param <T>         type of elements in new list
     * @return newly created list
     */
    public static <T> Collection<T> collect(Collection<? extends T>... collections) {
        Collection<T> collection = newLinkedList();
        for (Collection<? extends T> c : collections) {
            collection.addAll(c);
        }
        return collection;
    }

    /**
     * Adds <code>elements</code> to existing collection
     *
     * @param collection instance to add elements
     * @param elements   elements that needs to added to collection
     * @param <T>        type of objects in collection
     * @return collection with added elements
     */
    public static <T> Collection<T> add(Collection<T> collection, T... elements) {
        for (int i = 0; i < elements.length; i++) {
            collection.add(elements[i]);
        }
        return collection;
    }
}
