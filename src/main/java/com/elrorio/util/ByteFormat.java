/*
 * Formats a byte count as text scaled to the largest binary unit it reaches, followed by a space
 * and the unit name. Measurement.valueOf picks the unit; each format method divides the count by
 * that unit's factor and applies a new DecimalFormat whose pattern ends with the unit.
 */
package com.elrorio.util;

import java.text.DecimalFormat;

public class ByteFormat {

    private static final String[] patterns = new String[] {
            decodeString(seedChars("")),
            decodeString(seedChars("")),
    };

    public static String format(double bytes) {
        Measurement measurement = Measurement.valueOf(bytes);
        // Plain byte counts use the second pattern and every larger unit uses the first; e.g. 1536
        // picks KILOBYTES, giving 1536 / 1024 = 1.5 with the first pattern and " KB".
        String pattern = measurement.factor == 1L ? patterns[1] : patterns[0];
        return new DecimalFormat(pattern + " " + measurement.unit).format(bytes / measurement.factor);
    }

    /**
     * The caller's pattern is used for every unit, including bytes.
     */
    public static String format(double bytes, String pattern) {
        Measurement measurement = Measurement.valueOf(bytes);
        return new DecimalFormat(pattern + " " + measurement.unit).format(bytes / measurement.factor);
    }

    /**
     * Each char is XORed with a key chosen by its position modulo 5, and the result is interned.
     */
    private static String decodeString(char[] source) {
        int counter;
        int key;

        for (counter = 0; source.length > counter; counter++) {
            switch (counter % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 63;
            }

            source[counter] ^= key;
        }

        return new String(source).intern();
    }

    private static char[] seedChars(String seed) {
        char[] source = seed.toCharArray();
        if (source.length == 1) {
            source[0] = (char) (source[0] ^ 63);
        }
        return source;
    }
    /**
     * A unit of byte counts, the largest one that a count fills.
     */
    public enum Measurement {
        BYTES(1L, "B"), KILOBYTES(1L << 10, "KB"), MEGABYTES(1L << 20, "MB"), GIGABYTES(1L << 30, "GB"), TERABYTES(1L << 40, "TB");

        /**
         * Each factor is a power of 1024, from 1 up to 2^40.
         */
        public final long factor;
        public final String unit;

        Measurement(long factor, String unit) {
            this.factor = factor;
            this.unit = unit;
        }

        /** @return the largest unit not greater than the count (bytes for counts below a kilobyte) */
        public static Measurement valueOf(double bytes) {
            Measurement[] all = values();
            // Scans from the largest unit down and stops before index 0, so BYTES is only the
            // fallback. Math.abs gives negative counts the same unit as positive ones, and NaN
            // matches no unit, so it falls through to BYTES.
            for (int i = all.length - 1; i > 0; i--) {
                if (Math.abs(bytes) >= all[i].factor) {
                    return all[i];
                }
            }
            return BYTES;
        }
    }

}
