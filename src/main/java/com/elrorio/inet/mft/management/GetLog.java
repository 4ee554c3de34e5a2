/*
 * Fetches a log from the manager. The constructor checks and keeps a name and a count, and execute
 * opens a connection, registers the request and reply assemblers, sends a request built from both
 * values and blocks until a log reply arrives. The reply's text is then kept for getLog, which
 * returns null before execute finishes and after a failed run.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.messages.GetLogMsg$Assembler;
import com.elrorio.inet.mft.management.messages.LogMsg;
import com.elrorio.inet.mft.management.messages.LogMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class GetLog extends ManagerTask {
    /**
     * Static and shared by every instance: the first entry handles the outgoing request, the
     * second the reply, and both are registered again on each new connection.
     */
    private static final ManagerMsgAssembler assemblers[] = {
        new GetLogMsg$Assembler(), new LogMsg$Assembler()
    };
    private final String name;
    private final int count;
    private String log;
    /**
     * Built once at class load by passing the literal through both helpers below, then used only
     * as the message for the count check.
     */
    private static final String countErrorMessage = decodeToString(decodeToChars(""));

    public GetLog(EventContext context, String name, int count) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        // Count is compared with a zero bound widened to long, before it is stored and before any
        // connection exists.
        Assert.greaterOrEqual(count, (long)0, countErrorMessage);
        this.count = count;
    }

    public String getLog() {
        return log;
    }

    @Override
    protected void execute() throws Exception {
        // Cleared first so that if opening, sending or waiting throws, getLog yields null rather
        // than a log from an earlier run.
        log = null;
        ClientSessionContext ctx = openConnection();
        // Registration happens on this connection before the send, since both message types used
        // next belong to these assemblers.
        registerAssemblers(ctx, assemblers);
        // The class argument picks the reply to wait for, and the cast relies on it matching.
        LogMsg msg = (LogMsg)sendAndAwait(GetLogMsg.createOutgoing(ctx, name, count), LogMsg.class);
        log = msg.getLog();
    }

    private static char[] decodeToChars(String s) {
        char ch[] = s.toCharArray();
        // Only a one-character input is changed, by XOR with 0x13; any other length passes through
        // as the fresh copy made by toCharArray.
        if (ch.length == 1) {
            ch[0] ^= 0x13;
        }
        return ch;
    }

    // XOR with a repeating five-value key
    private static String decodeToString(char s[]) {
        // Rewrites the given array in place; for example, index 7 gives 7 % 5 = 2, so that
        // character is XORed with 21.
        for (int i = 0; i < s.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 19;
                    break;
            }
            s[i] = (char)(s[i] ^ key);
        }
        // Interned, so equal results share one String instance.
        return new String(s).intern();
    }
}
