/*
 * Plain text document that accepts an insert only if the whole resulting text matches a regular
 * expression. A compiled Matcher is kept and reset for each check. When a check fails, the
 * document beeps and drops the insert, unless SyslogServicePanel.allowInvalidInput is set. Only
 * insertions are checked.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog.gui;

import java.awt.Toolkit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class TagFieldDocument extends PlainDocument {

    private Matcher matcher;

    public TagFieldDocument() {
        setPatten(PATTERN);
    }

    public TagFieldDocument(AbstractDocument.Content content) {
        super(content);
        setPatten(PATTERN);
    }

    /**
     * The pattern is compiled once, and its Matcher is reused for every later check.
     */
    public void setPatten(String patten) {
        matcher = Pattern.compile(patten).matcher("");
        try {
            matcher.reset(getText(0, getLength()));
            if (matcher.matches()) {
                remove(0, getLength());
            }
        } catch(BadLocationException e) {
            // Offsets 0 to getLength are always in range, so a BadLocationException here is not
            // expected and is rethrown as an Error.
            throw new Error(e.getMessage(), e);
        }
    }

    public void insertString(int offset,
                   String str,
                   AttributeSet a)
        throws BadLocationException
    {

        // The whole candidate text is tested, not just the inserted piece, since matches() needs a
        // full match. For example, with "ab" and "X" inserted at offset 1, "aXb" is what gets
        // tested.
        if (!isValidString(getText(0, offset) + str + getText(offset, getLength() - offset))) {
            Toolkit.getDefaultToolkit().beep();
            if (!SyslogServicePanel.allowInvalidInput) {
                return;
            }
        }
        super.insertString(offset, str, a);
    }


    private boolean isValidString(String s) {
        // Without a matcher, any text is accepted.
        if (matcher != null) {
            matcher.reset(s);
            return matcher.matches();
        }
        return true;
    }

    private static final String PATTERN = xorDecode(toCharBuffer(""));

    /**
     * One-character strings get an extra XOR with 42 before the repeating key is applied.
     */
    private static char[] toCharBuffer(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 42;
        return buffer;
    }

    // decodes an encoded string constant with a repeating five-char XOR key
    private static String xorDecode(char[] s) {
        // Each char is XORed with the key char at i % 5, in place, and the result is interned.
        int length = s.length;
        for (int i = 0; length > i; ++i) {
            s[i] ^= "I\u001ee{*".charAt(i % 5);
        }
        return new String(s).intern();
    }
}
