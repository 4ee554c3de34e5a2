package com.elrorio.util;

/**
 * Array helpers.
 */
public final class ArrayTools {

    private ArrayTools() {
    }

    /** @return the index of the first occurrence of the byte, or -1 */
    public static int index(byte[] array, byte b) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == b) {
                return i;
            }
        }
        return -1;
    }

    public static void copy(byte[] source, int sourceOffset, byte[] target, int targetOffset, int count) {
        System.arraycopy(source, sourceOffset, target, targetOffset, count);
    }

    /** Fills the target with the first bytes of the source. @return the target */
    public static byte[] copy(byte[] source, byte[] target) {
        System.arraycopy(source, 0, target, 0, Math.min(source.length, target.length));
        return target;
    }

    /** Fills the target with the first elements of the source. @return the target */
    public static <T> T[] copy(Object[] source, T[] target) {
        return copy(source, 0, target);
    }

    /** Fills the target with the elements of the source from the offset on. @return the target */
    public static <T> T[] copy(Object[] source, int offset, T[] target) {
        System.arraycopy(source, offset, target, 0, Math.min(source.length - offset, target.length));
        return target;
    }

}
