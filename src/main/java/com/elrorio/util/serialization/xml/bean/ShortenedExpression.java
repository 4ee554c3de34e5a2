/*
 * Base class for expressions whose value comes from an element's text. withData appends each
 * chunk, parameters are ignored, and the subclass's evaluate() converts the whole text.
 * evaluate(Context) runs that conversion once, hands the value through withParameter to the
 * expression that context.peekPrevios(this) returns, and caches it for later calls.
 */
package com.elrorio.util.serialization.xml.bean;

public abstract class ShortenedExpression
    implements Expression {

    /**
     * SAX may deliver one element's text in several characters calls, so the chunks are appended.
     * Whitespace is kept, so a LongExpression whose text is " 5" fails.
     */
    protected final StringBuilder data;
    protected Object result;
    protected boolean evaluated;

    public static int flag = 0;

    private static final String[] labels = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
    };

    protected ShortenedExpression() {
        data = new StringBuilder();
    }

    public ShortenedExpression withParameter(Object parameter) {
        return this;
    }

    public ShortenedExpression withData(String data) {
        this.data.append(data);
        return this;
    }

    public Object evaluate(Context context) throws EvaluationException {
        if (evaluated) {
            return result;
        }
        try {
            result = evaluate();
            context.peekPrevios(this).withParameter(result);
            // Set only on success. A conversion that throws is wrapped in EvaluationException, and
            // the next call tries again.
            evaluated = true;
            return result;
        } catch (Exception e) {
            throw new EvaluationException(e);
        }
    }

    public String toString() {
        return labels[2] + data +
            labels[1] + result +
            labels[0] + evaluated + '}';
    }

    protected abstract Object evaluate() throws Exception;

    private static char[] encodeChars(String charset) {
        char[] chars = charset.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x01;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 'C';
                    break;
                case 1:
                    chars[i] ^= '\u007F';
                    break;
                case 2:
                    chars[i] ^= 0x12;
                    break;
                case 3:
                    chars[i] ^= 'd';
                    break;
                default:
                    chars[i] ^= 0x01;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
