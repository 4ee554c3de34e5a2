/*
 * Builds the plain-text body of a file-sharing email from a fixed preamble, an optional user
 * message, and one formatted entry per file descriptor. The server name, port and context path
 * from construction are handed to a new EmailFileDescriptorFormat on each call, and it renders
 * every entry. Line breaks come from a system property whose key is the second decoded label.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

public class EmailFormat {

    private final String serverName;
    private final int serverPort;
    private final String contextPath;
    private final String preBody;

    /**
     * Only serverName has to pass Assert.isValidString. contextPath and preBody need only be
     * non-null, and serverPort is not checked at all.
     */
    public EmailFormat(String serverName, int serverPort, String contextPath, String preBody) {
        Assert.isValidString(serverName);
        this.serverName = serverName;
        this.serverPort = serverPort;
        Assert.notNull(contextPath);
        this.contextPath = contextPath;
        Assert.notNull(preBody);
        this.preBody = preBody;
    }

    /**
     * descriptors must be non-null, because the enhanced for loop dereferences it and would throw
     * NullPointerException.
     */
    public String format(String message, EmailFileDescriptor[] descriptors, Domain domain) {
        int n = EmailFileDescriptor.breakFlag;
        // If the property named by labels[1] is not set, getProperty returns null and
        // StringBuilder.append writes the text "null" as the separator.
        String lineSeparator = System.getProperty(labels[1]);
        StringBuilder body = new StringBuilder(preBody);
        body.append(lineSeparator).append(lineSeparator);
        // The heading labels[0] and the message are added together, and only when
        // StringTools.isValidString accepts the message. Otherwise the file entries follow the
        // preamble directly.
        if (StringTools.isValidString(message)) {
            body.append(labels[0]).append(lineSeparator).append(lineSeparator);
            body.append(message).append(lineSeparator).append(lineSeparator);
        }
        // One formatter instance is shared by every descriptor in this call.
        EmailFileDescriptorFormat fileDescriptorFormat = new EmailFileDescriptorFormat(serverName, serverPort, contextPath);
        for (EmailFileDescriptor d : descriptors) {
            String file = fileDescriptorFormat.format(d, domain);
            body.append(file);
            body.append(lineSeparator);
            if (n != 0) {
                break;
            }
        }
        String result = body.toString();
        if (AbstractEvent.toggled) {
            EmailFileDescriptor.breakFlag = ++n;
        }
        return result;
    }

    private static char[] toScrambledChars(String raw) {

        char[] chars = raw.toCharArray();

        // Only a one-character input gets this extra XOR with 0x7a. Longer inputs reach the
        // positional XOR in unscrambleString unchanged.
        if (chars.length == 1) chars[0] ^= 0x7a;

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String unscrambleString(char[] chars) {

        int len = chars.length;

        for (int n = 0; n < len; n++) {

            // The key repeats every five positions and is XORed into the array in place. For
            // example, index 7 gives 7 % 5 = 2 and uses key 80, and index 9 gives 4 and uses key
            // 122.
            chars[n] ^= (n % 5 == 0
                    ? 58
                    : (n % 5 == 1
                    ? 41
                    : (n % 5 == 2
                    ? 80
                    : (n % 5 == 3
                    ? 7
                    : 122))));
        }

        return new String(chars).intern();
    }

    /**
     * Both labels are decoded once, when the class is initialized. format uses labels[0] as the
     * message heading and labels[1] as the system property key.
     */
    private static final String[] labels = { unscrambleString(toScrambledChars("")),
                                             unscrambleString(toScrambledChars("")) };
}
