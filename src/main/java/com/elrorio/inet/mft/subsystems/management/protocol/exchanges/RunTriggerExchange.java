/*
 * Runs one request-reply round trip that starts a trigger. The constructor builds a
 * RunTriggerMessage from the session context and source message details. run writes it to a
 * MessageChannel and reads one reply for the same session, and dispatch hands that reply back to
 * this object's handle methods through accept. An OK reply ends the exchange quietly, while an
 * error reply or any failure during handling reaches run's caller as an ExchangeException.
 */
package com.elrorio.inet.mft.subsystems.management.protocol.exchanges;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ErrorMsg$ErrorMessageHandler;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.MessageChannel;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.OkMsg$OKMessageHandler;
import com.elrorio.inet.mft.management.messages.RunTriggerMessage;
import com.elrorio.inet.mft.subsystems.management.ExchangeException;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

public class RunTriggerExchange implements OkMsg$OKMessageHandler, ErrorMsg$ErrorMessageHandler {

    private final RunTriggerMessage request;

    public static int instanceCount;
    /**
     * Put in front of the reply's text when the reply cannot be handled; built once when the class
     * loads.
     */
    private static final String errorPrefix = decodeString(decodeChars(""));

    public RunTriggerExchange(ClientSessionContext context, long srcMessageId, String srcMessageName, String arguments) {
        int instanceCount = RunTriggerExchange.instanceCount;
        this.request = new RunTriggerMessage(context,
                srcMessageId,
                srcMessageName,
                arguments);

        if (AbstractEvent.toggled) {
            instanceCount++;
            RunTriggerExchange.instanceCount = instanceCount;
        }
    }

    public void run(MessageChannel channel) throws IOException {
        int instanceCount = RunTriggerExchange.instanceCount;
        // The request is written before the reply is read, and the reply is read for the session
        // the request carries.
        channel.writeMessage(request);
        dispatch(channel.readMessage(request.getSession()), channel);

        if (instanceCount != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public void handle(OkMsg okMsg, MessageChannel channel) throws Exception {
    }

    public void handle(ErrorMsg errorMsg, MessageChannel channel) throws Exception {
        // The error's code becomes the exception message, so the caller sees the reply's code
        // rather than a generic failure.
        throw new ExchangeException(errorMsg.getCode());
    }

    protected void dispatch(ManagerMsg msg, MessageChannel channel) throws ExchangeException {
        try {
            // accept picks the handle overload for the reply. A ClassCastException from it is
            // reported as an unhandled reply, using errorPrefix and the reply's text. An
            // ExchangeException, such as the one from an error reply, passes through unchanged so
            // it is not wrapped twice. Any other exception is wrapped with its cause kept.
            msg.accept(this, channel);
        } catch (ClassCastException e) {
            throw new ExchangeException(errorPrefix + msg);
        } catch (ExchangeException e) {
            throw e;
        } catch (Exception e) {
            throw new ExchangeException(e);
        }
    }

    // First step of decoding an encoded string constant.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (1 == chars.length) {
            chars[0] = (char)(chars[0] ^ 90);
        }
        return chars;
    }

    // Applies the rotating XOR key and interns the result.
    private static String decodeString(char[] chars) {
        char[] decoded = chars;
        for (int i = 0, length = chars.length; i < length; i++) {
            decoded[i] = (char) (decoded[i] ^ switch (i % 5) {
                case 0 -> 63;
                case 1 -> 95;
                case 2 -> 12;
                case 3 -> 53;
                default -> 90;
            });
        }
        return new String(decoded).intern();
    }
}
