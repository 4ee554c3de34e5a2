/*
 * Splits an address header into EmailAddress tokens. It walks the characters once, copying each
 * into a buffer while tracking whether an '@' has been seen and whether parentheses or double
 * quotes are open or closed. A comma or semicolon ends the current token only after an '@' and
 * outside an unclosed quote or parenthesis. Leftover text at the end becomes a final token unless
 * blank, and getTokens exposes the collected Vector as an Enumeration.
 */
package com.elrorio.inet;

import java.util.Enumeration;
import java.util.Vector;

public class HeaderTokenizer {

    /**
     * A null header leaves the token list empty instead of throwing.
     */
    public HeaderTokenizer(String s) {
        if (s != null)
            tokenize(s);
    }

    /**
     * Enumerates the internal Vector; every token is added during construction.
     */
    public Enumeration getTokens() {
        return tokens.elements();
    }

    private void tokenize(String header) {
        // Per-token state: parentheses opened and closed, quotes opened and closed, and whether an
        // '@' has appeared; all are reset each time a token is emitted.
        boolean insideRecipient = false;
        boolean closedRecipient = false;
        boolean insideQuotes = false;
        boolean closedQuotes = false;
        boolean gotEmail = false;
        char chars[] = header.toCharArray();
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            switch (c) {
                // Parentheses only set flags; the characters stay in the token text.
                case 40: // '('
                    insideRecipient = true;
                    stringbuffer.append(c);
                    if (!EmailMessage.loopGuard)
                        continue;
                    break;
                case 41: // ')'
                    closedRecipient = true;
                    stringbuffer.append(c);
                    if (!EmailMessage.loopGuard)
                        continue;
                    break;
                case 44: // ','
                case 59: // ';'
                    if (!gotEmail) {
                        stringbuffer.append(c);
                        if (!EmailMessage.loopGuard)
                            continue;
                        break;
                    }
                    if (gotEmail && !insideQuotes && !insideRecipient) {
                        tokens.addElement(new EmailAddress(stringbuffer.toString().trim()));
                        gotEmail = false;
                        insideRecipient = false;
                        closedRecipient = false;
                        insideQuotes = false;
                        closedQuotes = false;
                        stringbuffer = new StringBuffer();
                        if (!EmailMessage.loopGuard)
                            continue;
                    }
                    // Inside an unclosed quote or parenthesis the separator is kept as text.
                    if (gotEmail && insideQuotes && !closedQuotes) {
                        stringbuffer.append(c);
                        if (!EmailMessage.loopGuard)
                            continue;
                    }
                    if (gotEmail && insideRecipient && !closedRecipient) {
                        stringbuffer.append(c);
                        if (!EmailMessage.loopGuard)
                            continue;
                    }
                    // Once the quote or parenthesis has closed, the separator ends the token as in
                    // the plain case.
                    if (gotEmail && insideQuotes && closedQuotes) {
                        tokens.addElement(new EmailAddress(stringbuffer.toString().trim()));
                        gotEmail = false;
                        insideRecipient = false;
                        closedRecipient = false;
                        insideQuotes = false;
                        closedQuotes = false;
                        stringbuffer = new StringBuffer();
                        if (!EmailMessage.loopGuard)
                            continue;
                    }
                    if (gotEmail && insideRecipient && closedRecipient) {
                        tokens.addElement(new EmailAddress(stringbuffer.toString().trim()));
                        gotEmail = false;
                        insideRecipient = false;
                        closedRecipient = false;
                        insideQuotes = false;
                        closedQuotes = false;
                        stringbuffer = new StringBuffer();
                        if (!EmailMessage.loopGuard)
                            continue;
                    }
                    stringbuffer.append(c);
                    if (!EmailMessage.loopGuard)
                        continue;
                    break;
                // A second quote marks the quoted part closed; both quotes stay in the text.
                case 34: // '"'
                    if (insideQuotes) {
                        closedQuotes = true;
                    } else {
                        insideQuotes = true;
                        if (EmailMessage.loopGuard)
                            closedQuotes = true;
                    }
                    stringbuffer.append(c);
                    if (!EmailMessage.loopGuard)
                        continue;
                    break;
                // An '@' lets later separators split the token.
                case 64: // '@'
                    gotEmail = true;
                    stringbuffer.append(c);
                    if (!EmailMessage.loopGuard)
                        continue;
                    break;
                default:
                    stringbuffer.append(c);
                    if (!EmailMessage.loopGuard)
                        continue;
                    break;
            }
        }

        // A trailing name with no '@' still becomes the last token, while an empty or all-blank
        // remainder adds nothing.
        String s = stringbuffer.toString().trim();
        if (s.length() > 0)
            tokens.addElement(new EmailAddress(s));
    }

    private Vector tokens;
    private static final char QUOTE = 34;
    private static final char COMMA = 44;
    private static final char SEMICOLON = 59;
    private static final char AT = 64;
    private static final char OPEN_PAREN = 40;
    private static final char CLOSE_PAREN = 41;

    {
        // Instance initializers run before the constructor body, so tokens exists when tokenize
        // adds to it.
        tokens = new Vector();
    }
}
