package com.elrorio.inet;

import com.elrorio.inet.session.ErrorMapper;
import com.elrorio.inet.session.MessagePairException;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.inet.session.ProtocolClient;
import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Sends the username to the server and keeps the first
 * encoded name returned.
 */
public class UserAuthenticator implements Processor {

    protected String username;
    protected byte[] encodedName;

    private static final String stateMessage = decodeString(decodeChars(""));

    /**
     * Returns the current username.
     *
     * @return username
     * @see #setUsername(String)
     */
    public String getUsername() {
        return username;
    }


    /**
     * Specifies the username.
     *
     * @param s username
     * @see #getUsername()
     */
    public void setUsername(String s) {
        Assert.isValidString(s);
        username = s;
    }


    /**
     * Returns the stored encoded name decoded with the given encoding.
     *
     * @param encoding character encoding
     * @return decoded name
     */
    public String decodeName(String encoding) {
        return StringTools.decode(encodedName, encoding);
    }


    /**
     * Returns true if a username is specified.
     *
     * @return true to allow processing
     */
    public boolean isReady() {
        return username != null;
    }


    /**
     * Sends the username request and stores the first name of
     * the response. An exception is thrown if the response
     * holds no names.
     *
     * @param client client to process
     * @throws MessagingException if the request fails
     */
    public void apply(ProtocolClient client)
            throws MessagingException {

        Assert.isValidState(isReady(), stateMessage);
        encodedName = null;

        ProtocolMessage messenger = createRequest();
        ProtocolMessage response = client.sendRequest(messenger);
        if (!hasNames(response)) {
            throw createFailure(messenger, response);
        }

        storeName(response);
    }


    /**
     * Returns the request message holding the username.
     *
     * @return request message
     */
    protected ProtocolMessage createRequest() {
        return new FileRecord2(username);
    }


    /**
     * Returns true if the response is a name list holding
     * at least one name.
     *
     * @param messenger response message
     * @return true if names were returned
     */
    protected boolean hasNames(ProtocolMessage messenger) {
        return (messenger.getClass().equals(NameListMessage.class))
                && ((NameListMessage) messenger).getNames().length > 0;
    }


    /**
     * Stores the encoded first name from the response message.
     *
     * @param messenger response message
     */
    protected void storeName(ProtocolMessage messenger) {
        NameListMessage msg = (NameListMessage) messenger;
        KeyMaterial2[] entries = msg.getNames();
        encodedName = entries[0].getKey();
    }


    /**
     * Creates an exception representing the failed request.
     *
     * @param msg request sent to the server
     * @param rsp response received from the server
     * @return failure exception
     */
    protected MessagingException createFailure(ProtocolMessage msg, ProtocolMessage rsp) {
        if (rsp.getClass().equals(CodeMessage.class)) {
            return ErrorMapper.createExceptionFromCode((CodeMessage) rsp, username);
        }
        return new MessagePairException(msg, rsp);
    }

    private static char[] decodeChars(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) temp[0] = (char) (temp[0] ^ '|');

        return temp;
    }


    private static String decodeString(char[] input) {
        int strLen = input.length;

        for (int index = 0; index < strLen; index++) {
            input[index] = (char) (input[index] ^ (index % 5 == 0 ? 4 : (index % 5 == 1 ? 61 : (index % 5 == 2 ? 39 : (index % 5 == 3 ? 31 : 124)))));
        }

        return (new String(input)).intern();
    }
}
