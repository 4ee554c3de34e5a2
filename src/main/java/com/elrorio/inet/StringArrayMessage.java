package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The answers to the prompts of an interactive authentication (type 61).
 */
public class StringArrayMessage extends AbstractMessage {

    public static final int TYPE_ID = 61;
    private static final String CHARSET = "UTF-8";

    private final String[] answers;

    public StringArrayMessage(String[] answers) {
        super(TYPE_ID);
        Assert.notNull(answers);
        this.answers = answers;
    }

    public String[] getAnswers() {
        return answers;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        UInt32.writeUInt32(answers.length, out);
        for (int i = 0; i < answers.length; i++) {
            LengthPrefixedIO.writeBytes(answers[i].getBytes(CHARSET), out);
        }
    }
}
