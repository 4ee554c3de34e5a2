/*
 * Error for a lexical problem, carrying an int code with its message. The seven-argument
 * constructor builds its text through formatMessage. That text holds the line and column, then
 * either a fixed table string or the escaped bad character with its numeric value, then the
 * escaped text read so far. escape follows the same rules as ErrorTableException.escape but uses
 * this class's own string table.
 */
package com.elrorio.script;

public class FormatError extends Error {
    static final int KIND_NONE = 0;
    static final int KIND_BLOCK = 1;
    static final int KIND_PAIR = 2;
    static final int KIND_LIST = 3;
    /**
     * Set only through the two-argument constructor, which the seven-argument one chains to; the
     * no-argument constructor leaves it 0.
     */
    int code;
    private static final String[] strings = {
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")) };

    /**
     * Static so formatMessage can call it before the constructor runs. Here char 0 adds nothing,
     * the listed control and quote chars map to table strings, and other chars fall to the range
     * check below.
     */
    protected static final String escape(String str) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            label0: {
                // Cases fall through to the next one only while the loop guard is set.
                switch (str.charAt(i)) {
                    case 0:
                        if (ExecutorState.loopGuard == 0)
                            break label0;

                    case 8:
                        buffer.append(strings[9]);
                        if (ExecutorState.loopGuard == 0)
                            break label0;

                    case 9:
                        buffer.append(strings[15]);
                        if (ExecutorState.loopGuard == 0)
                            break label0;

                    case 10:
                        buffer.append(strings[11]);
                        if (ExecutorState.loopGuard == 0)
                            break label0;

                    case 12:
                        buffer.append(strings[10]);
                        if (ExecutorState.loopGuard == 0)
                            break label0;

                    case 13:
                        buffer.append(strings[16]);
                        if (ExecutorState.loopGuard == 0)
                            break label0;

                    case 34:
                        buffer.append(strings[13]);
                        if (ExecutorState.loopGuard == 0)
                            break label0;

                    case 39:
                        buffer.append(strings[12]);
                        if (ExecutorState.loopGuard == 0)
                            break label0;

                    case 92:
                        buffer.append(strings[8]);
                        if (ExecutorState.loopGuard == 0)
                            break label0;
                }
                char c = str.charAt(i);
                // Example: 0x00E9 gives hex "e9", and the output is strings[14] plus the last four
                // chars of strings[7] + "e9".
                if (c < ' ' || c > '~') {
                    String s = strings[7] + Integer.toString(c, 16);
                    buffer.append(strings[14] + s.substring(s.length() - 4,
                            s.length()));
                    if (ExecutorState.loopGuard != 0) {
                        buffer.append(c);
                        break label0;
                    }
                    break label0;
                }
                buffer.append(c);
            }
            if (ExecutorState.loopGuard != 0)
                break;
        }

        return buffer.toString();
    }

    protected static String formatMessage(boolean snippet, int kind,
            int line, int column, String text, char ch) {
        // The ternary covers everything up to strings[1]. With snippet true, only strings[6] is
        // placed there. Otherwise, for ch 'x', the part reads "x", strings[3], "120", strings[1].
        return strings[4] + line + strings[2] + column
                + strings[5]
                + (snippet ? strings[6] : "" + escape("" + ch) + ""
                        + strings[3] + (int) ch + strings[1])
                + strings[0] + escape(text) + "";
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public FormatError() {
    }

    public FormatError(String message, int code) {
        super(message);
        this.code = code;
    }

    public FormatError(boolean snippet, int kind, int line, int column,
            String text, char ch, int code) {
        // The message is built before the super constructor runs, so formatMessage and escape must
        // stay static.
        this(formatMessage(snippet, kind, line, column, text, ch), code);
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] charsOf(String string) {
        char cs[] = string.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 110;
        return cs;
    }

    // XOR-decodes an embedded string with a five-value rolling key.
    private static String decodeString(char cs[]) {
        // The key is picked by i % 5 and applied in place to the array from charsOf.
        for (int i = 0, len = cs.length; i < len; i++)
            cs[i] ^= (char) (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 110
                    : 21
                    : 15
                    : 122
                    : 19);

        return (new String(cs)).intern();
    }
}
