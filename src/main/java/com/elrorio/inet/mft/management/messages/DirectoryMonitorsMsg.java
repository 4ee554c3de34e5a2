/*
 * Carries an array of DirectoryMonitor objects alongside the context and id held by ManagerMsg.
 * When read from a stream, the message is built by DirectoryMonitorsMsg$Assembler. The array is
 * null-checked once in the constructor and then exposed as it is. accept passes the message to a
 * DirectoryMonitorsMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DirectoryMonitorsMsg extends ManagerMsg{

    private final DirectoryMonitor[] monitors;

    public DirectoryMonitorsMsg(ClientSessionContext context, long id, DirectoryMonitor[] monitors) {
        super(context, id);
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    public DirectoryMonitor[] getMonitors() {
        // Returns the stored array reference, so element changes made through it are visible in
        // this message.
        return monitors;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    /**
     * Unchecked cast: the handler must implement DirectoryMonitorsMsg$Handler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorsMsg$Handler) eventHandler).handle(this);
    }

    /**
     * strings[1] is the message name, and strings[0] is the prefix placed before the id.
     */
    private static final String[] strings = {decode(prepare("")), decode(prepare(""))};

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 115;
        return chars;
    }

    /**
     * Each char is XORed with a value chosen by i % 5.
     */
    private static String decode(char[] chars) {
        for (int n = chars.length, i = 0; n > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0: yield 84;
                case 1: yield 76;
                case 2: yield 103;
                case 3: yield 105;
                default: yield 115;
            };
        }
        return new String(chars).intern();
    }
}
