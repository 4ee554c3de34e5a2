/*
 * Represents a request to email shared files. It reads the recipients, sender, subject, body and
 * expiry from request parameters under decoded names, and it finds the Domain by walking two
 * levels of enclosing context. getParametersString lists the target paths after a decoded prefix,
 * and accept dispatches to EmailFileMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class EmailFileMsg extends WebHttpMsg {

    public EmailFileMsg(RequestContext request, ResponseContext response) {
        super(request, response);

    }

    /**
     * This works only when the message context has an enclosing context that itself has an
     * enclosing context of type Domain. A shorter chain throws NullPointerException if an
     * enclosing context is null, and a different type throws ClassCastException.
     */
    public Domain getDomain() {
        return (Domain) getContext().getEnclosedContext().getEnclosedContext();
    }

    public String getName() {
        return labels[1];
    }

    /**
     * A missing parameter yields a zero-length array instead of null, so callers can loop without
     * a null check. Otherwise StringTools.split divides the value at EMAIL_SEPARATOR.
     */
    public String[] getToAddresses() {
        String tos = requestContext.getParameter(PARAM_TO_ADDRESS);
        return tos != null ? StringTools.split(tos, EMAIL_SEPARATOR, false) : new String[0];
    }

    public String getFromAddress() {
        return requestContext.getParameter(PARAM_FROM_ADDRESS);
    }

    public String getSubject() {
        return requestContext.getParameter(PARAM_SUBJECT);
    }

    public String getBody() {
        return requestContext.getParameter(PARAM_MESSAGE);
    }

    public String getExpires() {
        return requestContext.getParameter(PARAM_EXPIRES);
    }

    public String getParametersString() {
        int guard = ListMsg.loopGuard;
        // The output starts with labels[0], then lists the paths in array order. A null array
        // leaves only the prefix.
        StringBuffer sb = new StringBuffer(labels[0]);
        String[] paramPathes = getPathes();
        if (paramPathes != null) {
            for (int i = 0; i < paramPathes.length; i++) {
                // The separator literal goes between consecutive paths only.
                if (i > 0) {
                    sb.append("");
                }
                sb.append(paramPathes[i]);
                if (guard != 0) {
                    break;
                }
            }
        }
        return sb.toString();
    }

    protected void accept(EventHandler eh) {
        ((Handler) eh).handle(this);
    }

    private static char[] toMaskedChars(String s) {

        char[] chars = s.toCharArray();

        // Only one-character inputs are XORed with 0x59.
        if (chars.length == 1) chars[0] ^= 0x59;

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String unmaskToString(char[] chars) {

        int len = chars.length;

        for (int n = 0; n < len; n++) {

            // The five keys cycle by index, and positions 2 and 4 both use 89. For example, index
            // 9 gives 4 and uses 89.
            chars[n] ^= (n % 5 == 0
                    ? 98
                    : (n % 5 == 1
                    ? 20
                    : (n % 5 == 2
                    ? 89
                    : (n % 5 == 3
                    ? 118
                    : 89))));
        }

        return new String(chars).intern();
    }

    /**
     * All six names are decoded once at class initialization in declaration order. EMAIL_SEPARATOR
     * is the delimiter that getToAddresses uses, and the others are request parameter names.
     */
    private static final String PARAM_TO_ADDRESS =
            unmaskToString(toMaskedChars(""));
    private static final String PARAM_FROM_ADDRESS =
            unmaskToString(toMaskedChars(""));
    private static final String PARAM_SUBJECT =
            unmaskToString(toMaskedChars(""));
    private static final String PARAM_MESSAGE =
            unmaskToString(toMaskedChars(""));
    private static final String PARAM_EXPIRES =
            unmaskToString(toMaskedChars(""));
    private static final String EMAIL_SEPARATOR =
            unmaskToString(toMaskedChars(""));

    /**
     * labels[0] is the parameter prefix and labels[1] is the command name.
     */
    private static final String[] labels = { unmaskToString(toMaskedChars("")),
                                             unmaskToString(toMaskedChars("")) };

    public static interface Handler extends EventHandler {
        void handle(EmailFileMsg msg);
    }
}
