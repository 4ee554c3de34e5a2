package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class ServerEvent extends ChannelEvent {

    private final byte data[];
    private static final String[] LABELS = {
        decode(toCharBuffer("")), decode(toCharBuffer("")), decode(toCharBuffer(""))
    };

    public ServerEvent(ClientSessionContext source, long timestamp, byte data[]) {
        super(source, timestamp);
        Assert.notNull(data);
        this.data = data;
    }

    public ServerEvent(ClientSessionContext source, byte data[]) {
        this(source, ChannelEvent.readTimestamp(source), data);
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return LABELS[2];
    }

    @Override
    public String getParametersString() {
        return LABELS[1] + timestamp + LABELS[0] + HexFormat.formatData(data);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ServerEventHandler) eventHandler).handle(this);
    }

    private static char[] toCharBuffer(String str) {
        char buffer[] = str.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= 18;
        return buffer;
    }

    private static String decode(char buffer[]) {
        int length = buffer.length;
        for (int i = 0; length > i; i++) {
            char ch = buffer[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 3;
                    break;

                case 1:
                    xor = 29;
                    break;

                case 2:
                    xor = 41;
                    break;

                case 3:
                    xor = 6;
                    break;

                default:
                    xor = 18;
                    break;
            }
            buffer[i] = (char) (ch ^ xor);
        }
        return (new String(buffer)).intern();
    }
}
