/*
 * Assembles a request message on top of MimeBodyPart. Callers set a URL, a method, parameters and
 * headers, and then buildRequestLine and serialize turn them into a request line and a header
 * block with an optional form-encoded body. Whenever the URL or the proxy changes, the header
 * named by STRINGS[0] is recomputed from the URL as normalizeUrl returns it. Parameters go into
 * the query of the request line for the method STRINGS[2], and into the body for STRINGS[12].
 * serialize adds the body, length and proxy headers as side effects, so getHeaderString calls it
 * before it lists the headers.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.HeaderField;
import com.elrorio.inet.mime.MessageException;
import com.elrorio.inet.mime.MimeBodyPart;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * All four header-adding overrides route through HeaderField.setWrapping(false) before reaching
 * the superclass, and serialize calls the superclass twice so that headers derived from the first
 * pass appear in the second.
 */
public class BaseMailSender extends MimeBodyPart implements Serializable {
    private static final byte   CARRIAGE_RETURN = 13;
    private static final byte   LINE_FEED       = 10;
    /**
     * Name-to-value entries that setHeader2 folds into the single header named STRINGS[15];
     * clearHeaders empties this table but does not remove that header.
     */
    private Hashtable headers2;
    /**
     * Ordered NameValuePair list; duplicates are allowed through addParameter, and both
     * buildRequestLine and buildPostBody emit entries in this order.
     */
    private Vector parameters;
    private String              method;
    private String              url;
    private int                 timeout;
    private String              proxyHost;
    private String              username;
    private String              password;
    /**
     * Appended after STRINGS[10] at the end of every request line, whatever the method.
     */
    private String              requestTarget;
    /**
     * True selects the table-driven encoder in encodeValue; false falls back to URLEncoder.encode.
     */
    private boolean             urlEncoding;
    /**
     * Indexed by encodeValue with values from 0 up to 239: ASCII codes, plus lead and continuation
     * bytes of two- and three-byte UTF-8 sequences.
     */
    static final String[]       PERCENT_TABLE;
    /**
     * Header names and fixed values are picked out of this table by position, so reordering its
     * entries changes which header or method each call site uses.
     */
    private static final String[] STRINGS;

    /**
     * Delegates with STRINGS[2] as the method, the same value the method-specific branches of
     * buildRequestLine and buildPostBody test for.
     */
    public BaseMailSender(String url) throws HttpException {
        this(url, STRINGS[2]);
    }

    /**
     * Throws HttpException when the URL cannot be parsed, even though setUrl itself swallows that
     * failure.
     */
    public BaseMailSender(String url, String method) throws HttpException {
        this.headers2 = new Hashtable();
        this.parameters = new Vector();
        this.method = STRINGS[2];
        this.requestTarget = STRINGS[4];
        this.urlEncoding = true;
        // Upper-casing lets "get" and "GET" select the same branch later; a null method throws
        // NullPointerException here.
        this.method = method.toUpperCase();

        try {
            // Stores the URL and sets the header from STRINGS[0], but ignores any parse error, so
            // the steps after it repeat the work in order to surface failures.
            this.setUrl(url);
            this.setHeader(STRINGS[5], STRINGS[3]);
            // The parser is built only for its exception: a MalformedURLException here becomes the
            // constructor's HttpException.
            new URLParser(url);
            // A second call, outside setUrl's catch-all, so that a failure to build the host
            // header is reported to the caller.
            this.setHostHeader();
        } catch (MalformedURLException e) {
            throw new HttpException(e.getMessage(), e);
        } catch (MessageException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }

    /**
     * The header value depends on normalizeUrl, which reads proxyHost, so the header is rebuilt
     * under the same lock as the assignment.
     */
    public void setProxyHost(String proxyHost) {
        synchronized(this) {
            this.proxyHost = proxyHost;

            try {
                // Failures are ignored here, so a malformed stored URL leaves the previous header
                // value in place.
                this.setHostHeader();
            } catch (Exception ignored) {
            }

        }
    }

    public String getProxyHost() {
        return this.proxyHost;
    }

    /**
     * Only stored; getTimeout is the only reader in this class.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Read by addProxyAuthorization during serialize, and only when a proxy host is set.
     */
    public void setCredentials(String user, String pass) {
        synchronized(this) {
            this.username = user;
            this.password = pass;
        }
    }

    /**
     * Records the pair, then rebuilds the STRINGS[15] header from every recorded entry, with
     * entries separated by STRINGS[14]. Exceptions are printed rather than thrown.
     */
    public void setHeader2(String name, String value) {
        boolean verbose = HttpException.verbose;

        this.headers2.put(name, value);

        try {
            HeaderField field = new HeaderField();
            field.setName(STRINGS[15]);
            // Hashtable key order is unspecified, so entries in the combined value need not follow
            // insertion order.
            Enumeration enumeration = this.headers2.keys();
            StringBuffer buffer = new StringBuffer();

            while(enumeration.hasMoreElements()) {
                String key = (String)enumeration.nextElement();
                String val = (String)this.headers2.get(key);
                buffer.append(key);
                buffer.append("");
                buffer.append(val);
                if(enumeration.hasMoreElements()) {
                    buffer.append(STRINGS[14]);
                }

                if(verbose) {
                    break;
                }
            }

            // setHeader replaces the header from the previous call, so the value always reflects
            // the whole table.
            field.setValue(buffer.toString());
            this.setHeader(field);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forcing setWrapping(false) on every field keeps each header uniform however it is added;
     * dropping it from any one overload would make that path behave differently.
     */
    @Override
    public void addHeader(HeaderField field) {
        field.setWrapping(false);
        super.addHeader(field);
    }

    @Override
    public void addHeader(String header, String value) throws MessageException {
        HeaderField field = new HeaderField(header, value);
        field.setWrapping(false);
        super.addHeader(field);
    }

    @Override
    public void setHeader(HeaderField field) {
        field.setWrapping(false);
        super.setHeader(field);
    }

    @Override
    public void setHeader(String header, String value) throws MessageException {
        HeaderField field = new HeaderField(header, value);
        field.setWrapping(false);
        super.setHeader(field);
    }

    /**
     * Appends without checking names, so the same name can occur several times in the query or
     * body.
     */
    public void addParameter(NameValuePair nvp) {
        this.parameters.add(nvp);
    }

    /**
     * Replaces every existing entry with the same name, not just the first; if there is none, the
     * pair is appended at the end.
     */
    public void putParameter(NameValuePair nvp) {
        boolean verbose = HttpException.verbose;
        String name = nvp.getName();
        boolean found = false;
        int i = 0;

        // The loop does not stop on a match, so a name that appears three times is overwritten
        // three times with the same pair.
        while(i < this.parameters.size()) {
            if(((NameValuePair)this.parameters.get(i)).getName().equals(name)) {
                this.parameters.set(i, nvp);
                found = true;
            }

            ++i;
            if(verbose) {
                break;
            }
        }

        if(!found) {
            this.addParameter(nvp);
        }

    }

    /**
     * Replace-or-append form of putParameter; appendParameter below always adds another entry.
     */
    public void setParameter(String name, String value) {
        this.putParameter(new NameValuePair(name, value));
    }

    public void appendParameter(String name, String value) {
        this.addParameter(new NameValuePair(name, value));
    }

    /**
     * Removes every parameter, so a later buildRequestLine or buildPostBody emits none.
     */
    public void clearParameters() {
        this.parameters.clear();
    }

    /**
     * Clears only the table; the STRINGS[15] header built from it stays until setHeader2 runs
     * again.
     */
    public void clearHeaders() {
        this.headers2.clear();
    }

    /**
     * Enumerates the live parameter Vector, so later adds or removes affect an enumeration that is
     * still in use.
     */
    public Enumeration randomString() {
        return this.parameters.elements();
    }

    /**
     * Sets the STRINGS[9] header to STRINGS[8] followed by the Base64 form of user, a colon and
     * pass.
     */
    public void setBasicAuth(String user, String pass) throws HttpException {
        synchronized(this) {
            try {
                // String.getBytes() uses the platform default charset, so non-ASCII credentials
                // encode differently across platforms.
                String credentials = user + ':' + pass;
                Base64 base64 = new Base64();
                this.setHeader(new HeaderField(STRINGS[9], STRINGS[8] + new String(base64.encode(credentials.getBytes()))));
            } catch (MessageException e) {
                throw new HttpException(e.getMessage(), e);
            }
        }
    }

    /**
     * Stores the text as the STRINGS[1] header field rather than as the message content.
     */
    public void setBody(String body) throws HttpException {
        try {
            this.setHeader(new HeaderField(STRINGS[1], body));
        } catch (MessageException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }

    /**
     * Returns null when setBody has not been called.
     */
    public String getBody() {
        HeaderField field = this.getHeader(STRINGS[1]);
        return field == null?null:field.getQuotedValue();
    }

    /**
     * A null argument leaves the current method unchanged.
     */
    public void indexOfHeader(String method) {
        if(method != null) {
            synchronized(this) {
                this.method = method.toUpperCase();
            }
        }

    }

    public String getMethod() {
        return this.method;
    }

    /**
     * Stores the URL even when it does not parse; the discarded parser and query call have no
     * effect on the stored value.
     */
    public void setUrl(String url) {
        synchronized(this) {
            try {
                URLParser parser = new URLParser(url);
                parser.getQuery();
            } catch (Exception ignored) {
            }

            this.url = url;

            try {
                // The header value is derived from the URL, so it is refreshed each time the URL
                // changes.
                this.setHostHeader();
            } catch (Exception ignored) {
            }

        }
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * With no proxy, returns the stored URL. With a proxy and protocol STRINGS[7], it rebuilds the
     * URL string with STRINGS[6] as its prefix. Any other protocol comes back unchanged.
     */
    private String normalizeUrl() {
        if(this.getProxyHost() == null) {
            return this.url;
        } else {
            URLParser parser = null;

            try {
                parser = new URLParser(this.url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(parser.getProtocol().equalsIgnoreCase(STRINGS[7])) {
                // Drops the first eight characters of the parsed URL string and puts STRINGS[6] in
                // front of the rest.
                return STRINGS[6] + parser.getURLString().substring(8);
            } else {
                return this.url;
            }
        }
    }

    /**
     * Sets the STRINGS[0] header to the host of normalizeUrl's result, adding the port after it
     * only when the port is not 80.
     */
    private void setHostHeader() throws MalformedURLException, MessageException {
        URLParser parser = new URLParser(this.normalizeUrl());
        // For example, port 8080 gives the host followed by 8080, while port 80 gives the bare
        // host.
        if(parser.getPort() != 80) {
            this.setHeader(STRINGS[0], parser.getHost() + "" + parser.getPort());
            if(!HttpException.verbose) {
                return;
            }
        }

        this.setHeader(STRINGS[0], parser.getHost());
    }

    /**
     * Builds the request line for the two recognised methods; for any other method only
     * STRINGS[10] and requestTarget are produced.
     */
    protected String buildRequestLine() throws MalformedURLException {
        boolean verbose = HttpException.verbose;
        StringBuffer result = new StringBuffer();
        // STRINGS[2] branch: parameters are added to the URL's query before the request target is
        // formed.
        if(this.getMethod().equals(STRINGS[2])) {
            String baseUrl = this.normalizeUrl();
            StringBuffer urlBuffer = new StringBuffer(baseUrl);
            // The separator chosen below depends on whether the original URL already contains the
            // searched literal.
            Enumeration parameter = this.parameters.elements();
            if(parameter.hasMoreElements()) {
                if(this.url.indexOf("") == -1) {
                    urlBuffer.append("");
                    if(verbose) {
                        urlBuffer.append("");
                    }
                } else {
                    urlBuffer.append("");
                }
            }

            while(parameter.hasMoreElements()) {
                NameValuePair value = (NameValuePair)parameter.nextElement();
                // A pair whose getSecure() is true goes in as it is; any other pair has its name
                // and value run through encodeValue.
                urlBuffer.append(value.getSecure()?value.getName():this.encodeValue(value.getName()));
                urlBuffer.append("");
                // A null value leaves just the name and the separator for that pair.
                if(value.getValue() != null) {
                    urlBuffer.append(value.getSecure()?value.getValue():this.encodeValue(value.getValue()));
                }

                if(parameter.hasMoreElements()) {
                    urlBuffer.append("");
                }

                if(verbose) {
                    break;
                }
            }

            // Reparsing the assembled URL splits path and query back out, so the added parameters
            // arrive in the query.
            URLParser urlParser = new URLParser(urlBuffer.toString());
            result.append(STRINGS[13]);
            // Behind a proxy the full URL string follows STRINGS[13]; without a proxy only the
            // path and query do.
            if(this.getProxyHost() != null) {
                result.append(urlParser.getURLString());
            }

            // Without a proxy, a prefix is added when the path does not already start with the
            // checked literal, and the query is appended only when the parser reports one.
            if(this.getProxyHost() == null || verbose) {
                if(!urlParser.getPath().startsWith("")) {
                    result.append("");
                }

                result.append(urlParser.getPath());
                String query = urlParser.getQuery();
                if(query != null) {
                    result.append("");
                    result.append(query);
                }
            }
        }

        // STRINGS[12] branch: builds the target from getUrl(), not normalizeUrl(), and adds no
        // parameters, because buildPostBody carries them.
        if(this.getMethod().equals(STRINGS[12])) {
            StringBuffer postUrl = new StringBuffer(this.getUrl());
            URLParser postParser = new URLParser(postUrl.toString());
            result.append(STRINGS[11]);
            if(this.getProxyHost() != null) {
                result.append(postParser.getURLString());
            }

            if(this.getProxyHost() == null || verbose) {
                if(!postParser.getPath().startsWith("")) {
                    result.append("");
                }

                result.append(postParser.getPath());
                String postQuery = postParser.getQuery();
                if(postQuery != null) {
                    result.append("");
                    result.append(postQuery);
                }
            }
        }

        // Always appended, so even an unknown method yields STRINGS[10] followed by requestTarget.
        result.append(STRINGS[10] + this.requestTarget);
        return result.toString();
    }

    /**
     * Joins every parameter into one encoded string under the instance lock, so concurrent
     * parameter changes through synchronized setters cannot interleave with it; any failure
     * becomes HttpException.
     */
    protected String buildPostBody() throws HttpException {
        boolean verbose = HttpException.verbose;
        StringBuffer body = new StringBuffer();
        synchronized(this) {

            try {
                Enumeration enumeration = this.parameters.elements();
                if(enumeration.hasMoreElements()) {
                    // For the STRINGS[2] method a leading literal is written before the first
                    // pair.
                    if(this.method.equals(STRINGS[2])) {
                        body.append("");
                    }

                    while(enumeration.hasMoreElements()) {
                        NameValuePair param = (NameValuePair)enumeration.nextElement();
                        // Unlike buildRequestLine, names and values are encoded even when
                        // getSecure() is true.
                        body.append(this.encodeValue(param.getName()));
                        String value = param.getValue();
                        // A pair with a null value contributes only its encoded name.
                        if(value != null) {
                            body.append("");
                            body.append(this.encodeValue(value));
                        }

                        if(enumeration.hasMoreElements()) {
                            body.append("");
                        }

                        if(verbose) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                throw new HttpException(e.getMessage(), e);
            }
        }

        return body.toString();
    }

    /**
     * Adds the STRINGS[16] header only when setCredentials has supplied a username. The value is
     * STRINGS[8] followed by the Base64 form of the username, the joining literal and the
     * password.
     */
    private void addProxyAuthorization() throws MessageException {
        if(this.username != null) {
            // String concatenation turns a null password into the text "null".
            String credentials = this.username + "" + this.password;
            Base64 base64 = new Base64();
            this.setHeader(STRINGS[16], STRINGS[8] + new String(base64.encode(credentials.getBytes())));
        }

    }

    /**
     * For STRINGS[12], puts the encoded parameters into the content and sets the STRINGS[17] and
     * STRINGS[19] headers if they are missing. It then adds the proxy or non-proxy headers and
     * serializes again, so the output includes every header added here.
     */
    @Override
    public byte[] serialize() throws MessageException {
        if(this.method.equals(STRINGS[12])) {
            try {
                String postBody = this.buildPostBody();
                if(postBody != null && postBody.length() > 0) {
                    // An empty parameter list leaves any earlier text in place.
                    this.setText(postBody);
                }

                // A first serialization exists only to measure: the bytes after the first
                // occurrence of terminator are taken as the body.
                ByteBuffer data = new ByteBuffer(super.serialize());
                byte[] terminator = new byte[]{};
                int pos = data.indexOf(terminator);
                ByteBuffer body = data.getBuffer(pos + terminator.length);
                // Headers already present are kept, so a caller-set value wins. A length set by an
                // earlier call also stays after the parameters change.
                if(this.getHeader(STRINGS[17]) == null) {
                    this.setHeader(new HeaderField(STRINGS[17], STRINGS[21]));
                }

                if(this.getHeader(STRINGS[19]) == null) {
                    // The length counts bytes of the measured body, not characters of postBody.
                    this.setHeader(new HeaderField(STRINGS[19], Integer.toString(body.toByteArray().length)));
                }
            } catch (HttpException e) {
                throw new MessageException(e.getMessage(), e);
            }
        }

        // With a proxy, credentials and the STRINGS[20] header are added; otherwise the
        // STRINGS[18] header carries STRINGS[22].
        if(this.proxyHost != null) {
            this.addProxyAuthorization();
            this.setHeader(STRINGS[20], STRINGS[22]);
            if(HttpException.verbose) {
                this.setHeader(STRINGS[18], STRINGS[22]);
            }
        } else {
            this.setHeader(STRINGS[18], STRINGS[22]);
        }

        // This second pass is the returned result; the first pass above only fed the length
        // header.
        return super.serialize();
    }

    /** The host to connect to in place of the URL's: the proxy's ("host[:port]"), or null. */
    public String getHost() {
        // For example, "proxy:3128" yields "proxy", and "proxy" without a colon yields itself.
        if (this.proxyHost == null) {
            return null;
        }
        int colon = this.proxyHost.lastIndexOf(':');
        return colon < 0 ? this.proxyHost : this.proxyHost.substring(0, colon);
    }

    /** The port of {@link #getHost()}: 80 unless the proxy names one. */
    public int getPort() {
        int colon = this.proxyHost == null ? -1 : this.proxyHost.lastIndexOf(':');
        // For example, "proxy:3128" yields 3128 and "proxy" yields 80. A non-numeric suffix throws
        // NumberFormatException.
        return colon < 0 ? 80 : Integer.parseInt(this.proxyHost.substring(colon + 1));
    }

    /** The request line and the header lines, each ending with CRLF; the blank line is not included. */
    public String getHeaderString() throws MessageException, MalformedURLException {
        // Called for its side effects only: it adds the length and proxy headers that the loop
        // below lists.
        this.serialize();
        StringBuffer buffer = new StringBuffer(this.buildRequestLine()).append("\r\n");
        // Headers appear in the order the superclass enumerates them, each as its toString() form.
        for (Enumeration fields = this.getHeaders(); fields.hasMoreElements();) {
            buffer.append(fields.nextElement().toString()).append("\r\n");
        }
        return buffer.toString();
    }

    /** The body of the request (empty when there is none). */
    public byte[] getData() {
        // Returns an empty array instead of null, so callers can write the result directly.
        return this.body == null ? new byte[0] : this.body;
    }

    /** Adds a cookie to the Cookie header. */
    public void addCookie(String name, String value) throws MessageException {
        // For example, an existing value "a=1" and addCookie("b", "2") give "a=1; b=2". Names and
        // values are not escaped.
        String cookies = this.getHeaderValue("Cookie");
        this.setHeader("Cookie", (cookies == null ? "" : cookies + "; ") + name + "=" + value);
    }

    public String getRequestTarget() {
        return this.requestTarget;
    }

    /**
     * Read back only when buildRequestLine appends it after STRINGS[10].
     */
    public void setRequestTarget(String requestTarget) {
        this.requestTarget = requestTarget;
    }

    // Form-encodes the value: safe characters pass through, others become UTF-8 percent escapes.
    private String encodeValue(String parameter) {
        boolean verbose = HttpException.verbose;
        if(!this.urlEncoding) {
            // The single-argument URLEncoder.encode uses the platform default charset, unlike the
            // UTF-8 arithmetic below.
            return URLEncoder.encode(parameter);
        } else {
            StringBuffer strBuf = new StringBuffer();
            int length = parameter.length();

            for(int i = 0; i < length; ++i) {
                char c = parameter.charAt(i);
                // Ranges 65-90, 97-122 and 48-57 are 'A'-'Z', 'a'-'z' and '0'-'9'.
                if(65 <= c && c <= 90) {
                    strBuf.append((char)c);
                    if(!verbose) {
                        continue;
                    }
                }

                if(97 <= c && c <= 122) {
                    strBuf.append((char)c);
                    if(!verbose) {
                        continue;
                    }
                }

                if(48 <= c && c <= 57) {
                    strBuf.append((char)c);
                    if(!verbose) {
                        continue;
                    }
                }

                if(c == 32) {
                    strBuf.append('+');
                    if(!verbose) {
                        continue;
                    }
                }

                // The codes are '-', '_', '.', '!', '~', '*', the apostrophe, '(' and ')'.
                if(c == 45 || c == 95 || c == 46 || c == 33 || c == 126 || c == 42 || c == 39 || c == 40 || c == 41) {
                    strBuf.append((char)c);
                    if(!verbose) {
                        continue;
                    }
                }

                // Any other char up to 127 uses its own code as the index.
                if(c <= 127) {
                    strBuf.append(PERCENT_TABLE[c]);
                    if(!verbose) {
                        continue;
                    }
                }

                // Two-byte form for chars up to 2047; for example 'é' (233) gives 192|3 = 195 and
                // 128|41 = 169.
                if(c <= 2047) {
                    strBuf.append(PERCENT_TABLE[192 | c >> 6]);
                    strBuf.append(PERCENT_TABLE[128 | c & 63]);
                    if(!verbose) {
                        continue;
                    }
                }

                // Three-byte form; for example '€' (8364) gives 224|2 = 226, 128|2 = 130 and
                // 128|44 = 172.
                strBuf.append(PERCENT_TABLE[224 | c >> 12]);
                strBuf.append(PERCENT_TABLE[128 | c >> 6 & 63]);
                strBuf.append(PERCENT_TABLE[128 | c & 63]);

                if(verbose) {
                    break;
                }
            }

            return strBuf.toString();
        }
    }

    public boolean isUrlEncoding() {
        return this.urlEncoding;
    }

    /**
     * Takes effect at the next encodeValue call; nothing already built is re-encoded.
     */
    public void setUrlEncoding(boolean urlEncoding) {
        this.urlEncoding = urlEncoding;
    }

    // First step of decoding the embedded string constants.
    private static char[] decryptChars(String encoded) {
        // Only a one-char input is altered, by XOR with 36; longer inputs pass through unchanged
        // to decryptString.
        char[] chars = encoded.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 36);
        }

        return chars;
    }

    // Second step: XORs each character with a key that cycles every five positions.
    private static String decryptString(char[] chars) {
        // Key positions repeat with period five, so index 0 and index 5 both use 16. For a
        // one-char input the two steps combine to XOR with 36 ^ 16 = 52. intern() makes equal
        // results share one instance.
        int length = chars.length;

        for(int i = 0; i < length; ++i) {
            char c = chars[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 36;
            }

            chars[i] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }

    static {
        // The static initializer runs before any constructor can read STRINGS, so the indices used
        // in the constructor and setters are always filled.
        STRINGS = new String[]{decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars(""))};
        // Each entry is reached by a byte value that encodeValue computes, so its position in this
        // array is significant.
        PERCENT_TABLE = new String[]{
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
                decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars(""))};
    }
}
