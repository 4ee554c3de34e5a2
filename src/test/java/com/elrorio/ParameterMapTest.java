package com.elrorio;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

/**
 * The command-line options of the transfer script runner (ByteSink): each option name followed by its value.
 */
public class ParameterMapTest {

    @Test
    public void pairsNamesWithTheirValuesAndDropsBlankNamesAndAMissingValue() {
        Hashtable map = new ParameterMap(new String[] { "-file", "run.txt", " ", "x", "-host", "h", "-port" }).getMap();
        assertEquals(2, map.size());
        assertEquals("run.txt", map.get("-file"));
        assertEquals("h", map.get("-host"));
    }
}
