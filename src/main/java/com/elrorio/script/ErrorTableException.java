/*
 * Parse error that, in its detailed form, writes its message from the token that failed and the
 * token sequences that were expected. The three-argument constructor stores the head token, the
 * table of expected index sequences and the token image table, and turns detailed on. The other
 * constructors leave detailed off, so getMessage returns the plain message. Every constructor
 * reads newline from a system property, with "\n" as the default.
 */
package com.elrorio.script;

public class ErrorTableException extends Exception {
    protected boolean detailed;
    public Token2 head;
    public int indices[][];
    public String tokens[];
    protected String newline;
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
    decodeString(charsOf("")),
    decodeString(charsOf("")) };

    public ErrorTableException(Token2 head, int indices[][], String tokens[]) {
        // The base message is empty because the detailed getMessage builds its own text and never
        // reads it.
        super("");
        newline = System.getProperty(strings[10], "\n");
        detailed = true;
        this.head = head;
        this.indices = indices;
        this.tokens = tokens;
    }

    public ErrorTableException() {
        newline = System.getProperty(strings[10], "\n");
        detailed = false;
    }

    public ErrorTableException(String s) {
        super(s);
        newline = System.getProperty(strings[10], "\n");
        detailed = false;
    }

    @Override
    public String getMessage() {
        if (!detailed)
            return super.getMessage();
        // s collects one line per expected sequence. i tracks the longest sequence length, which
        // decides how many input tokens are shown later.
        String s = "";
        int i = 0;
        // Example: for indices {{3,5},{7}}, s gets "tokens[3] tokens[5] " and then "tokens[7] ",
        // each followed by newline and a table prefix, and i ends at 2.
        for (int j = 0; j < indices.length;) {
            if (i < indices[j].length)
                i = indices[j].length;
            int k = 0;
            do {
                if (k >= indices[j].length)
                    break;
                s = s + tokens[indices[j][k]] + " ";
                k++;
            } while (ExecutorState.loopGuard == 0);
            // A table suffix is added only when a sequence's last index is nonzero.
            if (indices[j][indices[j].length - 1] != 0)
                s = s + strings[11];
            s = s + newline;
            s = s + strings[13];
            j++;
            if (ExecutorState.loopGuard != 0)
                break;
        }

        String s1 = strings[12];
        // The walk starts at head.next, the first token read after head, and shows at most i
        // tokens.
        Token2 token2 = head.next;
        for (int l = 0; l < i;) {
            if (l != 0)
                s1 = s1 + " ";
            // A kind-0 token adds tokens[0] and, while the guard is zero, ends the walk, so
            // nothing after it is shown.
            if (token2.kind == 0) {
                s1 = s1 + tokens[0];
                if (ExecutorState.loopGuard == 0)
                    break;
            }
            s1 = s1 + escape(token2.text);
            token2 = token2.next;
            l++;
            if (ExecutorState.loopGuard != 0)
                break;
        }

        // The position reported is the start line and column of head.next.
        s1 += strings[16] + head.next.startLine
                + strings[17] + head.next.startColumn;
        s1 = s1 + "" + newline;
        // The wording depends on whether exactly one sequence was expected or several.
        if (indices.length == 1)
            s1 = s1 + strings[15] + newline
                    + strings[13];
        else
            s1 = s1 + strings[14] + newline
                    + strings[13];
        s1 = s1 + s;
        return s1;
    }

    /**
     * Builds a printable form of s one char at a time. While the guard is zero, char 0 adds
     * nothing, the eight listed control and quote chars each add one table string, and every other
     * char takes the general path below.
     */
    protected String escape(String s) {
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            label0: {
                // Cases fall through to the next one only while the loop guard is set.
                switch (s.charAt(i)) {
                    case 0:
                        if (ExecutorState.loopGuard == 0)
                            break label0;

                    case 8:
                        stringbuffer.append(strings[7]);
                        if (ExecutorState.loopGuard == 0)
                            break label0;

                    case 9:
                        stringbuffer.append(strings[2]);
                        if (ExecutorState.loopGuard == 0)
                            break label0;

                    case 10:
                        stringbuffer.append(strings[8]);
                        if (ExecutorState.loopGuard == 0)
                            break label0;

                    case 12:
                        stringbuffer.append(strings[3]);
                        if (ExecutorState.loopGuard == 0)
                            break label0;

                    case 13:
                        stringbuffer.append(strings[4]);
                        if (ExecutorState.loopGuard == 0)
                            break label0;

                    case 34:
                        stringbuffer.append(strings[6]);
                        if (ExecutorState.loopGuard == 0)
                            break label0;

                    case 39:
                        stringbuffer.append(strings[1]);
                        if (ExecutorState.loopGuard == 0)
                            break label0;

                    case 92:
                        stringbuffer.append(strings[5]);
                        if (ExecutorState.loopGuard == 0)
                            break label0;
                }
                char c1 = s.charAt(i);
                // Chars outside space to '~' become strings[0] plus the last four chars of
                // strings[9] followed by the hex code. Example: 0x1234 has hex "1234", which is
                // already four digits, so strings[9] drops out.
                if (c1 < ' ' || c1 > '~') {
                    String s1 = strings[9] + Integer.toString(c1, 16);
                    stringbuffer.append(strings[0] + s1.substring(s1.length() - 4,
                            s1.length()));
                    if (ExecutorState.loopGuard != 0) {
                        stringbuffer.append(c1);
                        break label0;
                    }
                    break label0;
                }
                stringbuffer.append(c1);
            }
            if (ExecutorState.loopGuard != 0)
                break;
        }

        return stringbuffer.toString();
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] charsOf(String string) {
        char cs[] = string.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 120;
        return cs;
    }

    // XOR-decodes an embedded string with a five-value rolling key.
    private static String decodeString(char cs[]) {
        for (int i = 0, len = cs.length; i < len; i++)
            cs[i] ^= (char) (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 120
                    : 86
                    : 95
                    : 100
                    : 31);

        return (new String(cs)).intern();
    }
}
