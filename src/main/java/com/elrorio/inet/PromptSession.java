/*
 * Exchange task that authenticates with a password and treats a PromptMessage2 reply as a failure.
 * onStart first registers message number 60 as PromptMessage2 on the channel. execute then builds
 * a UserAuthRequest, sends it, reads one response and passes that response to checkResponse. Any
 * response other than PromptMessage2 is left to the superclass check.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Session task that sends a <i>UserAuthRequest</i> carrying the password and
 * fails when a <i>PromptMessage2</i> is received in reply.
 */
public class PromptSession extends ExchangeTask {
    
    /**
     * Method name placed in every request; it is assigned once, by the static initializer near the
     * end of the class.
     */
    public final static String PROMPT_NAME;
    /**
     * Character set used to turn the password into bytes.
     */
    private final static String CHARSET = z(z(""));
    
    /**
     * Constructor.
     */
    public PromptSession() {
    }
    
    /**
     * Copy constructor.
     */
    public PromptSession(PromptSession promptSession) {
        super(promptSession);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() {
        // The copy is made through the copy constructor instead of Object.clone, so the superclass
        // copy constructor sets up its state.
        return new PromptSession(this);
    }
    
    /**
     * Does {@inheritDoc} and in addition registers the <i>PromptMessage2</i> type.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Maps message number 60 to PromptMessage2 for this channel, so a reply of that number
        // comes back as a PromptMessage2.
        channel.registerMessage(60, PromptMessage2.class);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void execute() throws Exception {
        AbstractMessage message = buildPromptRequest();
        channel.send(message);
        // Exactly one response is read per request, and it is checked before execute returns.
        checkResponse(readResponse());
    }
    
    /**
     * Checks the response; in case of <i>PromptMessage2</i>
     * throws <i>FeatureFlags</i>.
     */
    @Override
    protected void checkResponse(AbstractMessage response) throws ChainedIOException {
        if (response instanceof PromptMessage2) {
            PromptMessage2 message = (PromptMessage2)response;
            // The prompt text becomes the argument of the FeatureFlags that is thrown, so execute
            // ends with that error.
            String flags = message.getPromt();
            throw new FeatureFlags(flags);
        } else {
            super.checkResponse(response);
        }
    }
    
    private AbstractMessage buildPromptRequest() throws IOException {
        
        ByteArrayOutputStream extra = new ByteArrayOutputStream();
        
        // The extra data starts with the boolean false and is followed by the password as
        // length-prefixed bytes.
        BooleanValue.FALSE.write(extra);
        
        // String.getBytes with a charset name throws UnsupportedEncodingException, an IOException,
        // when CHARSET is not supported.
        byte[] password = connection.getPassword().getBytes(CHARSET);
        LengthPrefixedIO.writeBytes(password, extra);
        // The request carries the user, the target and PROMPT_NAME along with the extra bytes
        // built above.
        return new UserAuthRequest(connection.getUser(), target, PROMPT_NAME, extra.toByteArray());
    }
    
    static {
        // Runs once at class initialization, before any instance can build a request.
        PROMPT_NAME = z(z(""));
    }
    
    private static char[] z(String string) {
        
        // Only a one-character string is changed, its character XORed with a constant.
        char[] data = string.toCharArray();
        if (data.length == 1) {
            data[0] = (char)(data[0] ^ 40);
        }
        
        return data;
    }
    
    private static String z(char[] data) {
        
        // Each character is XORed with one of five constants chosen by its index modulo 5, and the
        // result is interned.
        for (int i = 0, length = data.length; i < length; i++) {
            char magic;
            switch (i % 5) {
                case 0:
                    magic = 65;
                    break;
                case 1:
                    magic = 33;
                    break;
                case 2:
                    magic = 115;
                    break;
                case 3:
                    magic = 33;
                    break;
                default:
                    magic = 40;
                    break;
            }
            data[i] = (char)(data[i] ^ magic);
        }
        
        return new String(data).intern();
    }
}
