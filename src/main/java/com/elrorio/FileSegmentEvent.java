/*
 * An event holding a name, a path, an offset, a length and a flag, all set once by a constructor.
 * dispatch hands the event to the handler's onRename callback, or does nothing when the handler is
 * null. toString joins the fields with labels taken from a static table of four strings. That
 * table is built once, at class load, by passing each literal through xorToChars and then
 * xorDecode.
 */
package com.elrorio;

/**
 * Event carrying a name, a path, an offset and a length; dispatched to the
 * handler's rename callback.
 */
public class FileSegmentEvent extends BaseFileEvent
{
    private String name;
    private boolean flag = false;
    private String path;
    private long offset;
    private long length;

    /**
     * Each entry is built in place by xorToChars and xorDecode. toString reads the entries in the
     * order 1, 3, 0, 2.
     */
    private static final String[] strings = { xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")) };

    public FileSegmentEvent(Object source, String name,
        String path, long offset, long length)
    {
        super(source);
        this.name  = name;
        this.path  = path;
        this.offset= offset;
        this.length= length;
    }

    /**
     * Same as the five-argument constructor, but it also sets flag; the other constructor leaves
     * flag false.
     */
    public FileSegmentEvent(Object source, String name,
        String path, long offset, long length, boolean flag)
    {
        super(source);
        this.name  = name;
        this.path  = path;
        this.offset= offset;
        this.length= length;
        this.flag  = flag;
    }

    public String getName() { return name; }
    public boolean isFlag() { return flag; }
    public String getPath() { return path; }
    public long getOffset() { return offset; }
    public long getLength() { return length; }

    /**
     * Implementation of the abstract <code>dispatch</code> method from
     * {@link BaseFileEvent}.
     * @param handler event processor; nothing happens if it is null
     * @see BaseFileEvent
     */
    @Override
    public void dispatch(EventHandler2 handler)
    {
        if (handler!=null)
            handler.onRename(this);
    }

    @Override
    public String toString()
    {
        // The output alternates label and value: a label, then name, a label, offset, a label,
        // length, a label, and finally path.
        return strings[1]
               + name
               + strings[3]
               + offset
               + strings[0]
               + length
               + strings[2]
               + path;
    }

    /**
     * Only a single-character string has its character XORed with 0x39 here. Longer strings pass
     * through unchanged before xorDecode applies its per-position keys.
     */
    private static char[] xorToChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    /**
     * The key repeats every five positions and depends only on i % 5. For example, index 7 gives 7
     * % 5 = 2 and is XORed with 73. The array passed in is changed in place, and the result is
     * interned.
     */
    private static String xorDecode(final char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
