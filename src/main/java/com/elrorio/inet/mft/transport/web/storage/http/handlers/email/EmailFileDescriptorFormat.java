/*
 * Formats an EmailFileDescriptor as a plain-text message body of four labelled lines: the file's
 * base name, its size through ByteFormat, its expiration date, and a download URL. The URL
 * combines the descriptor's scheme and id with the configured server name, port and context path
 * and the URL-encoded domain name. Labels, the date pattern, URL pieces and the encoding name come
 * from the strings array.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.AbstractEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

public class EmailFileDescriptorFormat {

    private String serverName;
    private int serverPort;
    private String contextPath;

    /**
     * The server name must pass Assert.isValidString and the context path must be non-null. The
     * port is not checked.
     */
    public EmailFileDescriptorFormat(String serverName, int serverPort, String contextPath) {
        Assert.isValidString(serverName);
        this.serverName = serverName;
        this.serverPort = serverPort;
        Assert.notNull(contextPath);
        this.contextPath = contextPath;
    }

    public String format(EmailFileDescriptor descriptor, Domain domain) {
        int flag = EmailFileDescriptor.breakFlag;
        // Each of the four lines, the last included, ends with a newline.
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[3]);
        buffer.append(PathUtils.baseName(descriptor.getPath()));
        buffer.append("\n");
        buffer.append(strings[1]);
        buffer.append(ByteFormat.format(descriptor.getSize()));
        buffer.append("\n");
        buffer.append(strings[2]);
        buffer.append(this.formatDate(descriptor));
        buffer.append("\n");
        buffer.append(strings[0]);
        buffer.append(this.formatUrl(descriptor, domain));
        buffer.append("\n");
        String text = buffer.toString();
        // When breakFlag is nonzero, each call flips the shared static AbstractEvent.toggled; the
        // returned text is unaffected.
        if(flag != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }

        return text;
    }

    private String formatDate(EmailFileDescriptor descriptor) {
        // A new SimpleDateFormat is built per call, since that class is not thread-safe and must
        // not be shared.
        SimpleDateFormat dateFormat = new SimpleDateFormat(strings[8]);
        return dateFormat.format(descriptor.getExpirationDate());
    }

    /**
     * Joins the scheme, a separator, host:port, the context path, two fixed parts, the encoded
     * domain name, one more fixed part and the id. The port is written even when it is the
     * scheme's default.
     */
    private String formatUrl(EmailFileDescriptor descriptor, Domain domain) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(descriptor.getScheme()).append(strings[6]);
        buffer.append(this.serverName).append(':').append(this.serverPort);
        buffer.append(this.contextPath).append(strings[4]);
        buffer.append(strings[7]).append(this.encode(domain.getName()));
        buffer.append(strings[5]).append(descriptor.getId());
        return buffer.toString();
    }

    private String encode(String value) {
        try {
            // If the named encoding is unsupported, the raw value is returned unencoded.
            return URLEncoder.encode(value, strings[9]);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
    
    /**
     * Computed once at class initialisation by the two helpers below.
     */
    private static final String[] strings = new String[]{decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};
    
    /**
     * Only a one-character string has its character XORed with 1; other lengths are unchanged.
     */
    private static char[] toXorChars(String s) {
    	char[] val = s.toCharArray();
    	if (val.length == 1) val[0] = (char)(val[0] ^ 1);
    	return val;
    }
    
    /**
     * XORs each character in place with a key chosen by index modulo 5 from 49, 52, 84, 34 and 1,
     * then interns the result.
     */
    private static String decode(char[] val) {
    	int j, l;
    	char[] res = val;

    	for(j = 0, l = res.length; l > j; j++) {
    		// calculate key for xor
    		int k;
    		switch (j % 5) {
    		case 0:  k = 49; break;
    		case 1:  k = 52; break;
    		case 2:  k = 84; break;
    		case 3:  k = 34; break;
    		default: k =  1; break;
    		}
    		// decode
    		res[j] = (char)(res[j] ^ k);
    	}
    	return new String(res).intern();
    }
}
