/*
 * Sends a reply code for a user as one request/response exchange. The username and code must both
 * be set first, since isReady gates apply. apply builds a PathEntry carrying a ProfileRecord of
 * the code's three digits, sends it through the ProtocolClient and treats only a CodeMessage with
 * code 0 as success; any other reply becomes a MessagingException.
 */
package com.elrorio.inet;

import com.elrorio.inet.listing.Digit;
import com.elrorio.inet.listing.FileType;
import com.elrorio.inet.listing.ProfileRecord;
import com.elrorio.inet.session.ErrorMapper;
import com.elrorio.inet.session.MessagePairException;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.inet.session.ProtocolClient;
import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class ReplyRequest implements Processor {
    protected String username;
    /**
     * Stays null until setReplyCode is called, which lets isReady tell an unset code from zero.
     */
    protected Integer replyCode;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.isValidString(username);
        this.username = username;
    }

    public int getReplyCode() {
        return replyCode;
    }

    public void setReplyCode(int replyCode) {
        this.replyCode = new Integer(replyCode);
    }

    public boolean isReady() {
        return (username != null) && (replyCode != null);
    }

    private static final String STATE_MESSAGE = xorDecode(toXorChars(""));

    public void apply(ProtocolClient client) throws MessagingException {
        Assert.isValidState(isReady(), STATE_MESSAGE);

        ProtocolMessage request = buildRequest();
        ProtocolMessage response = client.sendRequest(request);
        if (!isSuccess(response)) {
            throw createError(request, response);
        }
    }

    protected ProtocolMessage buildRequest() {
        int count = buildCount;
        ProfileData profileData = new ProfileData();
        // The reply code is split into its three decimal digits.
        Digit d1 = new Digit(replyCode.intValue() / 100);
        Digit d2 = new Digit((replyCode.intValue() / 10) % 10);
        Digit d3 = new Digit(replyCode.intValue() % 10);
        // For code 550 the record holds the digits 5, 5 and 0; for 421 it holds 4, 2 and 1.
        ProfileRecord record = new ProfileRecord(FileType.UNKNOWN, d1, d2, d3);
        profileData.setPayload(record);
        ProtocolMessage request = new PathEntry(username, profileData);
        // The shared buildCount grows only while AbstractEvent.toggled is set; otherwise it is
        // left unchanged.
        if (AbstractEvent.toggled) {
            count++;
            buildCount = count;
        }
        return request;
    }

    protected boolean isSuccess(ProtocolMessage message) {
        // The class must be exactly CodeMessage; subclasses, other classes and nonzero codes all
        // count as failures.
        return message.getClass().equals(CodeMessage.class) && (((CodeMessage)message).getCode() == 0);
    }

    protected MessagingException createError(ProtocolMessage request, ProtocolMessage response) {
        // A code reply is mapped to a specific exception using the username; any other reply is
        // reported with both the request and the response.
        if (response.getClass().equals(CodeMessage.class)) {
            return ErrorMapper.createExceptionFromCode((CodeMessage)response, username);
        }
        return new MessagePairException(request, response);
    }

    private static char[] toXorChars(String s) {
        char[] v = s.toCharArray();
        if (v.length == 1) {
            v[0] ^= 3;
        }
        return v;
    }

    private static String xorDecode(char[] v) {
        for (int i = 0, l = v.length; i < l; i++) {
            v[i] ^= switch(i % 5) {
                case 0 -> 90;
                case 1 -> 58;
                case 2 -> 101;
                case 3 -> 53;
                default -> 3;
            };
        }
        return new String(v).intern();
    }

    public static int buildCount;
}
