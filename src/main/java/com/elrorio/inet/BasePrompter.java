/*
 * Runs a prompt-and-answer exchange over the task's channel. onStart registers message number 60
 * as PromptMessage. execute then sends an initial authentication request and loops: it passes each
 * prompt to the subclass's handleRequest and sends back the answer. The loop ends when a message
 * other than a prompt arrives, which goes to checkResponse, or when the cancel flag is set after
 * an answer has been sent.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class BasePrompter extends ExchangeTask {

    /**
     * Built once at class load and passed as the third argument of the UserAuthRequest that
     * createInitialPacket builds.
     */
    public static final String HEADER_NAME = decodeToString(decodeToChars(""));
    protected static final String DEFAULT_HEADER = decodeToString(decodeToChars(""));

    protected BasePrompter() {
    }

    protected BasePrompter(BasePrompter basePrompter) {
        // Hands the source task straight to the parent's copy constructor, since this class has no
        // instance fields of its own to copy.
        super(basePrompter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart, before execute reads any response. The instanceof PromptMessage
        // test in the loop depends on this registration.
        channel.registerMessage(60, PromptMessage.class);
    }

    @Override
    protected void execute() throws Exception {
        AbstractMessage initialPacket = createInitialPacket();
        channel.send(initialPacket);
        AbstractMessage response;
        // answer prompts until another message arrives or the task is canceled
        while (true) {
            response = readResponse();
            if (!(response instanceof PromptMessage)) {
                checkResponse(response);
                return;
            }
            AbstractMessage request = handleRequest((PromptMessage) response);
            channel.send(request);
            // Cancellation is checked only after a reply has gone out, so a prompt that was
            // already received is always answered before the task stops.
            boolean wtf = canceled.isFalse();
            if (!wtf) {
                return;
            }
        }
    }

    protected abstract AbstractMessage handleRequest(PromptMessage promptMessage) throws IOException;

    protected AbstractMessage createInitialPacket() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The request body holds two zero-length, length-prefixed byte fields, written one after
        // the other.
        LengthPrefixedIO.writeBytes(new byte[0], bytes);
        LengthPrefixedIO.writeBytes(new byte[0], bytes);
        return new UserAuthRequest(connection.getUser(), target, HEADER_NAME, bytes.toByteArray());
    }

    protected void checkResponse3(AbstractMessage message) throws ChainedIOException {
        // Accepts only a PromptMessage. Anything else raises ChainedIOException, with the message
        // appended to the error prefix.
        if (!(message instanceof PromptMessage)) {
            throw new ChainedIOException(ERROR_PREFIX + message);
        }
    }

    private static char[] decodeToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 37);
        }
        return chars;
    }

    /**
     * Uses the same five-key XOR over index modulo 5 as the other classes' helpers, with this
     * class's own keys, and interns the result.
     */
    private static String decodeToString(char[] data) {
        char[] cryptData = data;
        int length = cryptData.length;
        for (int i = 0; i < (length = length); ++i) {
            cryptData[i] = (char)(cryptData[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 37 : 89) : 66) : 51) : 12));
        }
        return new String(cryptData).intern();
    }

    private static final String ERROR_PREFIX = BasePrompter.decodeToString(BasePrompter.decodeToChars(""));
}
