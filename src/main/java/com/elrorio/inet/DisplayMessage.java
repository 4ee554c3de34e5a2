package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The debug message (type 4): whether to display it, the text and its language tag.
 */
public class DisplayMessage extends AbstractMessage implements MessageFilter {

    public static final int TAG = 4;
    private static final String CHARSET = "UTF-8";

    private final boolean display;
    private final String text;
    private final String language;

    public static DisplayMessage readFrom(InputStream in) throws IOException {
        boolean display = BooleanValue.readBoolean(in);
        String text = LengthPrefixedIO.readString(in, CHARSET);
        return new DisplayMessage(display, text, LengthPrefixedIO.readString(in, CHARSET));
    }

    public DisplayMessage(boolean display, String text, String language) {
        super(TAG);
        Assert.notNull(text);
        Assert.notNull(language);
        this.display = display;
        this.text = text;
        this.language = language;
    }

    public boolean isDisplay() {
        return display;
    }

    public String getText() {
        return text;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BooleanValue.writeBoolean(display, out);
        LengthPrefixedIO.writeBytes(text.getBytes(CHARSET), out);
        LengthPrefixedIO.writeBytes(language.getBytes(CHARSET), out);
    }

    public boolean accept(PacketVisitor visitor) {
        return visitor.visit(this);
    }
}
