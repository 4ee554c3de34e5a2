package com.elrorio;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Sorting file entries by name or date, one without a name or date among them.
 */
public class NameComparatorTest {

    @Test
    public void aNamelessEntrySortsFirst() {
        FileInfo3 b = file("b.txt");
        FileInfo3 nameless = file(null);
        FileInfo3 a = file("A.txt");
        List files = Arrays.asList(b, nameless, a);
        Collections.sort(files, new NameComparator());
        assertEquals(Arrays.asList(nameless, a, b), files);
    }

    @Test
    public void aDatelessEntrySortsFirst() {
        FileInfo3 dated = file("a.txt");
        dated.setModified(new Date(0L));
        FileInfo3 dateless = file("b.txt");
        List files = Arrays.asList(dated, dateless);
        Collections.sort(files, new DateComparator());
        assertEquals(Arrays.asList(dateless, dated), files);
    }

    private static FileInfo3 file(String name) {
        FileInfo3 file = new FileInfo3();
        file.setName(name);
        return file;
    }
}
