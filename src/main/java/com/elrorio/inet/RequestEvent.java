package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Request event.
 * Carries a client request bound to a session context.
 *
 */

public final class RequestEvent extends Command {
    private final HandleBoundPacket request;
    private static final String[]   strings =
        { decode(prepare("")), //$NON-NLS-1$
                                decode(prepare("")) //$NON-NLS-1$
    };

    /**
     * Constructs an event from a session context and client request.
     * @param  context   the session context.
     * @param  request   the client request.
     */
    public RequestEvent(ClientSessionContext context, HandleBoundPacket request) {
        super(context);
        Assert.notNull(request);

        this.request = request;
    }

    public HandleBoundPacket getRequest() {
        return request;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + ReplyEncoder.encode(request);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ProgressHandler) handler).handleProgress(this);
    }

    /**
     * Turns a masked constant into characters; a single character gets an extra XOR.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    /**
     * Unmasks an XOR-masked string constant.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
