package com.elrorio.util.collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elrorio.util.functor.UnaryFunction;
import java.util.Arrays;
import java.util.Iterator;
import org.junit.Test;

/**
 * Collections copied into arrays of their element type, and elements transformed on the way.
 */
public class AlgorithmsTest {

    @Test
    public void copiesIntoTypedArrays() {
        String[] names = Algorithms.toArray(Arrays.asList("a", "b"), String.class);
        assertArrayEquals(new String[] {"a", "b"}, names);
        Iterator<Integer> lengths = TransformIterator.iterator(Arrays.asList("one", "three"),
            new UnaryFunction<String, Integer>() {
                public Integer evaluate(String text) {
                    return Integer.valueOf(text.length());
                }
            });
        assertEquals(Integer.valueOf(3), lengths.next());
        assertEquals(Integer.valueOf(5), lengths.next());
    }
}
