/*
 * Asks the server for a path's attributes through a ProtocolClient and keeps selected values from
 * the reply. Callers set path, and optionally flag, then call apply. It checks that a path is set,
 * clears earlier results, builds one of two request kinds and sends it. An AttributesMessage reply
 * fills the result fields; any other reply becomes a thrown MessagingException. Each result stays
 * null unless the matching header bit in the reply is set.
 */
package com.elrorio.inet;

import com.elrorio.inet.listing.FileType;
import com.elrorio.inet.session.ErrorMapper;
import com.elrorio.inet.session.MessagePairException;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.inet.session.ProtocolClient;
import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.util.Date;

public class AttributesQuery implements Processor {

    protected String path;
    /**
     * Chooses the request kind in createRequest: true sends a PathRequest, false a PathMessage2.
     */
    protected boolean flag;
    /**
     * This and the three result fields below are null before apply runs and after reset. They are
     * filled only from the reply sections whose header bit is set.
     */
    protected Long sizeValue;
    protected Integer modeValue;
    protected Date modifiedDate;
    protected Boolean flagValue;

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        Assert.isValidString(value);
        this.path = value;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean b) {
        this.flag = b;
    }

    public Long getSize() {
        return sizeValue;
    }

    public Integer getMode() {
        return modeValue;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public Boolean getFlagValue() {
        return flagValue;
    }

    /**
     * True once setPath has stored a path; setPath passes every value through Assert.isValidString
     * first.
     */
    public boolean isReady() {
        return path != null;
    }

    public void apply(ProtocolClient operation) throws MessagingException {
        // Refuses to send when no path has been set, passing the static message as the assertion
        // text.
        Assert.isValidState(isReady(), strings);
        // Clears the results before sending, so a failed call or a reply with fewer sections never
        // leaves values from an earlier call.
        reset();
        ProtocolMessage request = createRequest();
        ProtocolMessage response = operation.sendRequest(request);
        if (isExpectedReply(response)) {
            applyAttributes(response);
        } else {
            throw createError(request, response);
        }
    }

    protected void reset() {
        sizeValue = null;
        modeValue = null;
        modifiedDate = null;
        flagValue = null;
    }

    protected ProtocolMessage createRequest() {
        return flag ? new PathRequest(path) : new PathMessage2(path);
    }

    protected boolean isExpectedReply(ProtocolMessage message) {
        // Compares classes exactly, so only an AttributesMessage itself counts as the expected
        // reply, not a subclass.
        return message.getClass().equals(AttributesMessage.class);
    }

    protected void applyAttributes(ProtocolMessage message) {
        ProfileData attrs = ((AttributesMessage) message).getAttrs();
        // Each header bit gates one group of fields independently; a clear bit leaves that group
        // null.
        if (attrs.getHeader().isHidden()) {
            sizeValue = new Long(attrs.getTimestamp());
        }
        if (attrs.getHeader().isArchive()) {
            int ownerPermissions = attrs.getPayload().getOwner().getBits();
            int groupPermissions = attrs.getPayload().getGroup().getBits();
            int otherPermissions = attrs.getPayload().getOther().getBits();
            // Packs the three permission values as decimal digits, for example owner 7, group 5,
            // other 5 gives 755. This reads as one digit per class only while each value is below
            // 10.
            modeValue = new Integer(ownerPermissions * 100 + groupPermissions * 10 + otherPermissions);
            flagValue = new Boolean(attrs.getPayload().getType() == FileType.DIRECTORY);
        }
        if (attrs.getHeader().isCompressed()) {
            // Multiplies by 1000L in long arithmetic to turn seconds into the milliseconds Date
            // expects, so large values do not overflow int; for example 60 becomes 60000 ms.
            modifiedDate = new Date(attrs.getOffsetY() * 1000L);
        }
    }

    protected MessagingException createError(ProtocolMessage request, ProtocolMessage reply) {
        // Compares classes exactly. Only a reply whose class is CodeMessage itself is mapped
        // through ErrorMapper with the path; every other reply is wrapped with its request in a
        // MessagePairException.
        if (reply.getClass().equals(CodeMessage.class)) {
            return ErrorMapper.createExceptionFromCode((CodeMessage) reply, path);
        } else {
            return new MessagePairException(request, reply);
        }
    }
    
    /**
     * Message text for the state assertion in apply.
     */
    private static final String strings;
    static {
        strings = AttributesQuery.decode(AttributesQuery.decode(""));
    }
    
    /**
     * For a one-character string, XORs that character with 0x17; any other length is returned as
     * its characters unchanged.
     */
    private static char[] decode(String string) {
        char ac[] = string.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x17;
        }
        return ac;
    }

    /**
     * XORs each character in place with one of five key characters, chosen by index modulo 5, and
     * returns the interned result.
     */
    private static String decode(char[] ac) {
        int i = ac.length;
        char[] ac1 = ac;
        for (int j = 0; (i = ac1.length) > j; j++) {
            char[] ac2 = ac1;
            int k = j;
            char c = ac2[k];
            char c1;
            switch (j % 5) {
                case 0:
                    c1 = '+';
                    break;
                case 1:
                    c1 = 'l';
                    break;
                case 2:
                    c1 = 's';
                    break;
                case 3:
                    c1 = 'E';
                    break;
                default:
                    c1 = '\027';
                    break;
            }
            ac2[k] = (char)(c ^ c1);
        }
        return new String(ac1).intern();
    }
}
