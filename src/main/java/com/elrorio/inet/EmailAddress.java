package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.regex.Pattern;

/**
 * An e-mail address as written in a header: <code>Personal Name &lt;local@domain&gt;</code>,
 * <code>local@domain (comment)</code> or <code>local@domain</code>.
 */
public class EmailAddress {

    private static final Pattern MAILBOX = Pattern.compile("[^\\s@<>()\",;]+@[^\\s@<>()\",;]+\\.[^\\s@<>()\",;]+");

    private final String personal;
    private final String mailbox;

    public EmailAddress(String text) {
        Assert.notNull(text);
        String value = text.trim();
        int open = value.lastIndexOf('<');
        int close = value.lastIndexOf('>');
        if (open >= 0 && close > open) {
            mailbox = value.substring(open + 1, close).trim();
            personal = unquote(value.substring(0, open).trim());
        } else {
            int comment = value.indexOf('(');
            int end = value.lastIndexOf(')');
            if (comment >= 0 && end > comment) {
                mailbox = value.substring(0, comment).trim();
                personal = value.substring(comment + 1, end).trim();
            } else {
                mailbox = value;
                personal = "";
            }
        }
    }

    /** Returns the name of the owner, empty when there is none. */
    public String getPersonal() {
        return personal;
    }

    /** Returns the address proper, <code>local@domain</code>. */
    public String getMailbox() {
        return mailbox;
    }

    /** Returns the address proper, <code>local@domain</code>. */
    public String getAddress() {
        return mailbox;
    }

    /** Returns whether the address proper has the form <code>local@domain.tld</code>. */
    public boolean isValid() {
        return MAILBOX.matcher(mailbox).matches();
    }

    public String toString() {
        return personal.length() > 0 ? personal + " <" + mailbox + ">" : mailbox;
    }

    private static String unquote(String text) {
        if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }
}
