/*
 * PrintWriter for script text. writeObject renders a Map as an object literal, and writeFunction
 * renders a call with its arguments. In HTML mode the first write emits the opening piece
 * scriptParts[0], and flush emits the closing piece scriptParts[3] and re-arms the header, so each
 * flush ends one block and the next write starts another. The fixed pieces are built at class load
 * with a per-character XOR routine.
 */
package com.elrorio.inet.mft.transport.web.common;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Responsible for set of formatting methods for writing java script object.
 */
public class JavaScriptWriter extends PrintWriter {
    /**
     * When true, output is wrapped in the opening and closing pieces.
     */
    private boolean htmlScript;
    /**
     * True from the moment the opening piece is written until the next flush closes the block.
     */
    private boolean headerWroten;

    /**
     * Index 0 opens a block, 1 is the quote replacement, 2 ends a function call and 3 closes a
     * block.
     */
    private static final String[] scriptParts = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    /**
     * XORs each char with get(i % 5), so the keys repeat every five chars, then interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        String s;
        int charCount = chars.length;
        for (int i = 0; i < charCount; i++) {
            char c = (char) (chars[i] ^ get(i % 5));
            chars[i] = c;
        }
        s = new String(chars).intern();
        return s;
    }

    private static int get(int index) {
        switch (index) {
            case 0:
                return 65;
            case 1:
                return 77;
            case 2:
                return 109;
            case 3:
                return 1;
            case 4:
                return 87;
        }
        return 87;
    }

    private static char[] decodeChars(final String string) {
        char[] chars = string.toCharArray();

        // Strings shorter than two characters get an extra XOR on the first character
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char) (chars[index] ^ 'W');
        }
        return chars;
    }


    public JavaScriptWriter(Writer writer) {
        this(writer, false);
    }


    public JavaScriptWriter(Writer writer, boolean htmlScript) {
        super(writer);
        this.htmlScript = htmlScript;
        this.headerWroten = false;
    }

    /**
     * Every write overload calls writeHeader first. PrintWriter's print methods route into these
     * overloads, so any output opens the block.
     */
    @Override
    public void write(int c) {
        writeHeader();
        super.write(c);
    }

    @Override
    public void write(char[] chars) {
        writeHeader();
        super.write(chars);
    }

    @Override
    public void write(String s, int i, int i1) {
        writeHeader();
        super.write(s, i, i1);
    }

    @Override
    public void write(String s) {
        writeHeader();
        super.write(s);
    }

    /**
     * The closing piece goes through write, which calls writeHeader; headerWroten is still true at
     * that point, so no second opening piece appears. The flag is cleared only afterwards.
     */
    @Override
    public void flush() {
        if (htmlScript && headerWroten) {
            write(scriptParts[3]);
            headerWroten = false;
        }
        super.flush();
    }

    @Override
    public void write(char[] chars, int i, int i1) {
        writeHeader();
        super.write(chars, i, i1);
    }

    /**
     * Writes key:value pairs with commas only between entries, so an empty map gives {}. Keys are
     * written with toString and no quoting. String values pass through escapeQuotes; other values
     * use toString, so a null value throws NullPointerException. For example, {a=1, b=2} writes
     * {a:1,b:2}.
     */
    public void writeObject(final Map values) {
        write('{');
        Set<Map.Entry> entries = values.entrySet();
        Iterator mapIterator = entries.iterator();

        while (mapIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) mapIterator.next();

            Object value = entry.getValue();

            write(entry.getKey().toString());

            write(':');

            if (value instanceof String) {
                write("");
                write(escapeQuotes((String) value));
                write("");
            } else {
                write(value.toString());
            }

            if (mapIterator.hasNext()) {
                write(',');
            }
        }
        write('}');
    }

    public void writeFunction(String function) {
        writeFunction(function, new Object[0]);
    }

    /**
     * A null args array counts as no arguments. Commas go only between arguments, and
     * scriptParts[2] ends the call. For example, writeFunction("f", 1, 2) writes f(1,2 followed by
     * that piece. A null element throws NullPointerException.
     */
    public void writeFunction(String function, Object... args) {
        write(function);
        write('(');
        for (int i = 0; args != null && i < args.length; i++) {
            Object arg = args[i];

            if (arg instanceof String) {
                write("");
                write(escapeQuotes((String) arg));
                write("");
            } else {
                write(arg.toString());
            }

            if (i < args.length - 1) {
                write(',');
            }
        }
        write(scriptParts[2]);
    }

    /**
     * The flag is set before the write because write calls back into this method. Setting it first
     * stops that re-entry from writing the piece again.
     */
    private void writeHeader() {
        if (!headerWroten && htmlScript) {
            headerWroten = true;
            write(scriptParts[0]);
        }
    }

    /**
     * String.replaceAll treats its first argument as a regular expression and scriptParts[1] as a
     * replacement, in which backslashes and dollar signs are special.
     */
    private String escapeQuotes(String s) {
        return s.replaceAll("", scriptParts[1]);
    }

}
