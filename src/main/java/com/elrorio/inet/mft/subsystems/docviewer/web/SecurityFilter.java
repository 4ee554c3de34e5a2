/*
 * Guards a document viewer with a short-lived signed cookie. A request to the configured entry
 * point that carries the document parameter gets a DocumentToken, which is stored as a request
 * attribute. The token's logical name is an MD5 hash of the user and the document name. The filter
 * then sets a cookie holding an expiry, that name and an HMAC-SHA256 signature over both. Requests
 * to the configured protected paths pass only with an unexpired cookie whose signature matches,
 * otherwise they get 403. init must run first, since it fills the key, the entry point settings
 * and protects.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.filter.OncePerRequestFilter;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityFilter extends OncePerRequestFilter {

    public static final String DOCUMENT_TOKEN_KEY = xorDecode(toXorChars(""));
    private static final String COOKIE_NAME = xorDecode(toXorChars(""));
    /**
     * Lifetime in seconds, used both as the cookie max age and, times 1000L, as the signed expiry:
     * 60 gives 60000 ms after issue.
     */
    private static final int COOKIE_EXPIRES_SEC = 60;

    private String key;
    private String entryPoint;
    private String entryPointParameter;
    /**
     * Exact paths within the application that need a valid cookie; synchronized because one filter
     * instance serves concurrent requests.
     */
    private Set<String> protects;

    /**
     * Key, entry point URI and entry point parameter name are required and checked with
     * Assert.isValidString; the protected path list is optional.
     */
    public void init(FilterConfig config) throws ServletException {
        boolean enabled = GetDocumentViewerMessage.enabled;
        key = config.getInitParameter(decodedStrings[2]);
        Assert.isValidString(key);
        entryPoint = config.getInitParameter(decodedStrings[1]);
        Assert.isValidString(entryPoint);
        entryPointParameter = config.getInitParameter(decodedStrings[0]);
        Assert.isValidString(entryPointParameter);

        protects = Collections.synchronizedSet(new HashSet<String>());
        String protectsString = config.getInitParameter(decodedStrings[3]);

        if (protectsString != null) {
            // Splits on whitespace, so a value "/a /b" yields the paths "/a" and "/b".
            StringTokenizer tokenizer = new StringTokenizer(protectsString);

            while (tokenizer.hasMoreTokens()) {
                protects.add(tokenizer.nextToken());
                if (enabled) {
                    break;
                }
            }
        }

        if (AbstractEvent.toggled) {
            GetDocumentViewerMessage.enabled = !enabled;
        }
    }

    public void destroy() {
        key = null;
        entryPoint = null;
        entryPointParameter = null;
        // Needs init to have run, since protects is only created there.
        protects.clear();
        protects = null;
    }

    @Override
    protected boolean isSkipFiltering(HttpServletRequest request) {
        String path = new UrlPathHelper(request).getPathWithinApplication();
        // Filtering runs only for listed paths or the entry point; protects is matched against the
        // path within the application, while isEntryPoint compares the full request URI.
        return !protects.contains(path) && !isEntryPoint(request);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        // Every filtered response expires the cookie, so outside the entry point a valid cookie is
        // not renewed; at the entry point setCookie adds the fresh cookie after this removal.
        clearCookie(response);

        if (isEntryPoint(request)) {
            DocumentToken token = getDocumentToken(new RequestContext(request));
            request.setAttribute(DOCUMENT_TOKEN_KEY, token);
            setCookie(token, response);

            // Depending on this shared flag, the entry point request is either passed on at once
            // or must also pass the cookie check below, which reads the incoming request's cookie,
            // not the one just set.
            if (!GetDocumentViewerMessage.enabled) {
                filterChain.doFilter(request, response);
                return;
            }
        }

        if (!isAuthenticated(request)) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        filterChain.doFilter(request, response);
    }

    private boolean isEntryPoint(HttpServletRequest request) {
        // Both the exact URI and a non-empty document parameter are required; the URI alone is
        // handled like any other request.
        return entryPoint.equals(request.getRequestURI()) && StringTools.isValidString(request.getParameter(entryPointParameter));
    }

    // The cookie carries expiry time, logical document name and signature.
    private boolean isAuthenticated(HttpServletRequest request) {
        // A missing cookie falls back to a default value; any decoded value that does not split
        // into exactly three parts is rejected.
        String[] tokens = StringTools.split(decodeBase64(WebTools.getCookieValue(COOKIE_NAME, request, "")), "", false);

        if (tokens.length != 3) {
            return false;
        }

        long expires;

        try {
            expires = Long.parseLong(tokens[0]);
        } catch (NumberFormatException e) {
            return false;
        }

        String logicalName = tokens[1];
        String signature = tokens[2];
        String expected = generateSignature(expires, logicalName);
        // MessageDigest.isEqual compares in time independent of where the bytes differ; expiry is
        // absolute, so a cookie with expires T+60000 fails from T+60000 ms on.
        return MessageDigest.isEqual(signature.getBytes(StandardCharsets.UTF_8), expected.getBytes(StandardCharsets.UTF_8))
                && System.currentTimeMillis() < expires;
    }

    private DocumentToken getDocumentToken(RequestContext ctx) {
        String documentName = ctx.getParameter(entryPointParameter);
        // getAuthentication must return a user here; the token keeps the raw document name
        // alongside its logical name.
        String username = ctx.getAuthentication().getUsername();
        return new DocumentToken(documentName, getDocumentLogicalName(documentName, username));
    }

    private String getDocumentLogicalName(final String documentName, final String username) {
        return new MD5(String.format(decodedStrings[4], username, documentName)).getHash();
    }

    private String generateSignature(final long expires, final String logicalName) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The zero byte separates the decimal expiry from the name, so "12" with "3a" and "1"
            // with "23a" produce different MACs.
            mac.update(String.valueOf(expires).getBytes(StandardCharsets.UTF_8));
            mac.update((byte) 0);
            mac.update(logicalName.getBytes(StandardCharsets.UTF_8));
            byte[] digest = mac.doFinal();
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking after the shift handles negative bytes: 0xA3 is -93, shifts to -6, and &
                // 0xF gives 10, written 'a'; 32 digest bytes give 64 lowercase hex digits.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            // Wraps a missing algorithm or rejected key as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    private void setCookie(final DocumentToken token, HttpServletResponse response) {
        // Expiry is an absolute epoch time in milliseconds, the same value that is signed here and
        // later compared with currentTimeMillis.
        long expires = System.currentTimeMillis() + COOKIE_EXPIRES_SEC * 1000L;
        String logicalName = token.getLogicalName();
        String signature = generateSignature(expires, logicalName);
        // The pattern at index 6 must lay out the three parts so that isAuthenticated's split
        // recovers them in this order.
        String cookieValue = encodeBase64(String.format(decodedStrings[6], expires, logicalName, signature));
        Cookie cookie = new Cookie(COOKIE_NAME, cookieValue);
        cookie.setMaxAge(COOKIE_EXPIRES_SEC);
        response.addCookie(cookie);
    }

    private void clearCookie(HttpServletResponse response) {
        Cookie cookie = new Cookie(COOKIE_NAME, null);
        cookie.setMaxAge(0);
        response.addCookie(cookie);
    }

    private String encodeBase64(String str) {
        // Encodes with the platform default charset, matching decodeBase64, then strips every
        // match of the pattern at index 5 from the encoded text.
        return new String(new Base64().encode(str.getBytes())).replaceAll(decodedStrings[5], "");
    }

    private String decodeBase64(String str) {
        return new String(new Base64().decode(str.toCharArray()));
    }

    private static char[] toXorChars(String str) {
        char[] arr = str.toCharArray();

        // Only a one-character input is changed, XORed with 8 before xorDecode applies its mask.
        if (arr.length == 1) {
            arr[0] ^= 8;
        }

        return arr;
    }

    // Decodes an encoded string constant with a repeating five-value XOR mask.
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = (byte) 28;
                    break;
                case 1:
                    mask = (byte) 118;
                    break;
                case 2:
                    mask = (byte) 33;
                    break;
                case 3:
                    mask = (byte) 106;
                    break;
                default:
                    mask = (byte) 8;
                    break;
            }

            chars[i] = (char) (chars[i] ^ mask);
        }

        // intern returns the pooled instance, so equal decoded constants share one String.
        return new String(chars).intern();
    }

    /**
     * By use, indices 0 to 3 name init parameters, 4 and 6 are format patterns and 5 is a regular
     * expression. Static fields initialize in textual order, but this array is read only from
     * instance methods, so it is filled before any use.
     */
    private static final String[] decodedStrings = new String[] {xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
}
