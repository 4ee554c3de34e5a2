/*
 * Base for management client tasks that each send one request to the server and wait for its
 * reply. A subclass's execute opens a session by dispatching a ConnectionRequestEvent, registers
 * assemblers for the message types it sends or receives, then calls sendMessage or sendAndAwait.
 * Replies are checked against the expected class, and any other result becomes an exception with a
 * localized message. The error field is cleared in onStart and set in onError, and isSuccess
 * reports on it.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventData;
import com.elrorio.inet.mft.management.client.ConnectionRequestEvent;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class ManagerTask extends AbstractTask {

    /**
     * The last failure; null after a start until onError stores one.
     */
    protected Throwable error;
    protected final EventContext context;

    protected ManagerTask(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public EventContext getContext() {
        return context;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isSuccess() {
        return null == error;
    }

    @Override
    protected void onStart() {
        error = null;
    }

    @Override
    protected void onError(Throwable t) {
        error = t;
    }

    protected ClientSessionContext openConnection()
        throws Exception {
        try {
            // A HandleException from the dispatch is replaced by an IOException whose message
            // comes from strings[0].
            return new ConnectionRequestEvent(context).dispatch().getConnection();
        } catch (HandleException exception) {
            throw new IOException((new StringResource(context, strings[0]
            )).toString());
        }
    }

    protected void registerAssemblers(ClientSessionContext conn, ManagerMsgAssembler[] assemblers)
        throws Exception {
        for (ManagerMsgAssembler assembler : assemblers) {
            // Each assembler is stored twice on the session, once under its numeric message type
            // boxed as Integer and once under its message class, so it can be found by either key.
            conn.setAttribute(new Integer(assembler.getMessageType()), assembler);
            conn.setAttribute(assembler.getMessageClass(), assembler);
        }
    }

    protected ManagerMsg sendMessage(ManagerMsg msg)
        throws Exception {
        // Plain requests count as successful only if the reply is exactly an OkMsg.
        return sendAndAwait(msg, OkMsg.class);
    }

    protected ManagerMsg sendAndAwait(ManagerMsg msg, Class okClass)
        throws Exception {
        ClientSessionContext conn = msg.getSession();

        // Locking the session keeps one task's send and reply read from interleaving with another
        // task's on the same session.
        synchronized (conn) {
            msg.send();
            ConnectionEventData eventData = new ConnectionEventData(conn);
            ManagerMsg reply = (ManagerMsg) eventData.dispatch().getResponse(
            );
            checkReply(reply, okClass);
            return reply;
        }
    }

    protected void checkReply(ManagerMsg reply, Class okClass)
        throws Exception {
        // A missing reply raises the same localized message as a failed connection, strings[0].
        if (null == reply) {
            throw new Exception((new StringResource(context, strings[0]
            )).toString());
        }

        // Classes are compared exactly, so a subclass of okClass does not count as success.
        if (reply.getClass() == okClass) {
            return;
        }

        if (reply instanceof ErrorMsg) {
            ErrorMsg error = (ErrorMsg) reply;
            // The error's code selects the resource text, and the error's message is formatted
            // into it.
            throw new Exception((new StringResource(context, error.getCode())).toString(error.getMessage()));
        }

        // Any other reply type raises the strings[1] message.
        throw new Exception((new StringResource(context, strings[1]
        )).toString());
    }

    private static char[] decodeToChars(String str) {
        char[] characters = str.toCharArray();
        // Only a one-character string gets this extra XOR with 0x52; longer strings pass through
        // unchanged.
        if (characters.length == 1) characters[0] ^= 0x52;
        return characters;
      }

      // Decodes a string constant with a repeating five-character XOR key
      private static String decodeToString(char[] characters) {
        // Position i picks its key by i % 5, changes the array in place, and interns the result.
        for (int i = 0, n = characters.length; i < n; i++) {
            char xorChar;
            switch (i % 5) {
              case 0:
            xorChar = 10;
            break;
              case 1:
            xorChar = 92;
            break;
              case 2:
            xorChar = 19;
            break;
              case 3:
            xorChar = 76;
            break;
              default:
            xorChar = 82;
            break;
            }
            characters[i] = ((char)(characters[i] ^ xorChar));
          }
        return new String(characters).intern();
      }

    /**
     * Index 0 is used for a failed connection and for a missing reply; index 1 is used for an
     * unexpected reply type.
     */
    private static final String[] strings = {
        decodeToString(
          decodeToChars("")/* 0 */),
        decodeToString(
          decodeToChars("")/* 1 */),
    };
}
