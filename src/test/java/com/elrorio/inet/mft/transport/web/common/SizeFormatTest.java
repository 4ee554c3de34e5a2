package com.elrorio.inet.mft.transport.web.common;

import org.junit.Test;

import java.util.EnumMap;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * File sizes on the web pages: in the largest unit the size holds once, with more decimals for
 * the larger units.
 */
public class SizeFormatTest {

    @Test
    public void aSizeIsShownInItsLargestWholeUnit() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            EnumMap<Size, String> symbols = new EnumMap<Size, String>(Size.class);
            for (Size size : Size.values()) {
                symbols.put(size, size.name().substring(0, 1));
            }
            SizeFormat format = new SizeFormat(symbols);

            assertEquals("0 B", format.format(0L));
            assertEquals("1023 B", format.format(1023L));
            assertEquals("1.5 K", format.format(1536L));
            assertEquals("2.5 M", format.format(5L << 19));
            assertEquals("3 G", format.format(3L << 30));
            assertEquals("1.001 T", format.format((1L << 40) + (1L << 30)));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
