package com.elrorio.util.regex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A transfer's file name pattern matches whole names; an invalid pattern fails to compile.
 */
public class Perl5RegexFactoryTest {

    @Test
    public void matchesWholeNames() throws CreationException {
        Regex regex = new Perl5RegexFactory().create("data_\\d+\\.csv");
        assertTrue(regex.matches("data_42.csv"));
        assertFalse(regex.matches("old_data_42.csv"));
        assertTrue(new Perl5RegexFactory().setCaseInsensetiveCompilation().create("a.TXT").matches("A.txt"));
    }

    @Test(expected = CreationException.class)
    public void invalidPatternFails() throws CreationException {
        new Perl5RegexFactory().create("data_(");
    }
}
