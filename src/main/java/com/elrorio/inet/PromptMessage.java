package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Prompt record, containing a name, an instruction, a language tag and a
 * prompt list.
 *
 */
public class PromptMessage extends AbstractMessage {

    /**
     * Message id.
     */
    public static final int TYPE_PROMPT_SET= 60;

    private final String name;

    private final String instruction;

    private final  String languageTag;

    private final TextMessage2[] prompts;

    private static final String[] strings=
            new String[] {
                xorDecode(toCharKey("")),
                xorDecode(toCharKey("")),
                xorDecode(toCharKey("")),
                xorDecode(toCharKey("")),
                xorDecode(toCharKey("")),
                xorDecode(toCharKey("")),
                xorDecode(toCharKey("")),
                xorDecode(toCharKey("")),
            };

    /**
     * Creates a new instance of <code>PromptMessage</code> by reading data from an
     * input stream.
     *
     * @param in The input stream.
     *
     * @return PromptMessage The message.
     *
     * @exception IOException If there was an I/O error.
     */
    public static PromptMessage readFrom(InputStream in) throws IOException {
        int counter= TextMessage2.counter;
        Assert.notNull(in);

        byte[] nameBytes= LengthPrefixedIO.readBytes(in);
        String name= new String(nameBytes, strings[0]);

        byte[] instructionBytes= LengthPrefixedIO.readBytes(in);
        String instruction= new String(instructionBytes, strings[0]);

        byte[] languageTagBytes= LengthPrefixedIO.readBytes(in);
        String languageTag= new String(languageTagBytes, strings[1]);

        int promptCount= UInt32.readInt(in);
        if (promptCount < 0) {
            throw new IOException("Invalid prompt count: " + promptCount);
        }
        List<TextMessage2> promptList= new ArrayList<TextMessage2>();

        for (int i= 0; i < promptCount; i++) {
            promptList.add(TextMessage2.readFrom(in));

            if (counter != 0) break;
        }

        TextMessage2[] prompts= promptList.toArray(new TextMessage2[promptList.size()]);

        PromptMessage result= new PromptMessage(name, instruction, languageTag, prompts);
        if (AbstractEvent.toggled) {
            counter++;
            TextMessage2.counter= counter;
        }
        return result;
    }

    /**
     * Creates a new instance of <code>PromptMessage</code>.
     *
     * @param name The name.
     * @param instruction The instruction.
     * @param languageTag The language tag.
     * @param prompts The prompts.
     */
    public PromptMessage(String name, String instruction, String languageTag, TextMessage2[] prompts) {
        super(TYPE_PROMPT_SET);
        Assert.notNull(name);
        Assert.notNull(instruction);
        Assert.notNull(languageTag);
        Assert.notNull(prompts);

        this.name= name;
        this.instruction= instruction;
        this.languageTag= languageTag;
        this.prompts= (TextMessage2[])prompts.clone();
    }

    /**
     * Returns the name.
     *
     * @return String The name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the instruction.
     *
     * @return String The instruction.
     */
    public String getInstruction() {
        return this.instruction;
    }

    /**
     * Returns the language tag.
     *
     * @return String The language tag.
     */
    public String getLanguageTag() {
        return this.languageTag;
    }

    /**
     * Returns the prompts.
     *
     * @return TextMessage2[] The prompts.
     */
    public TextMessage2[] getPrompts() {
        return (TextMessage2[])this.prompts.clone();
    }

    /**
     * Writes this record to an output stream.
     *
     * @param out The output stream.
     *
     * @exception IOException If there was an I/O error.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        int counter= TextMessage2.counter;
        Assert.notNull(out);

        super.writeTo(out);

        byte[] nameBytes= this.name.getBytes(strings[0]);
        LengthPrefixedIO.writeBytes(nameBytes, out);

        byte[] instructionBytes= this.instruction.getBytes(strings[0]);
        LengthPrefixedIO.writeBytes(instructionBytes, out);

        byte[] languageTagBytes= this.languageTag.getBytes(strings[1]);
        LengthPrefixedIO.writeBytes(languageTagBytes, out);

        UInt32.writeInt(this.prompts.length, out);

        for (int i= 0; i < this.prompts.length; i++) {
            this.prompts[i].writeTo(out);

            if (counter != 0) break;
        }
    }

    @Override
    public String toString() {
        int counter= TextMessage2.counter;
        StringBuffer text= new StringBuffer();
        text.append(strings[5]);
        text.append(strings[6]).append(this.name);
        text.append(strings[2]).append(this.instruction);
        text.append(strings[4]).append(this.languageTag);
        text.append(strings[3]);

        for (int i= 0; i < this.prompts.length; i++) {
            text.append(this.prompts[i]);
            if (i < (this.prompts.length - 1)) {
                text.append(strings[7]);
            }

            if (counter != 0) {
                AbstractEvent.toggled= !AbstractEvent.toggled;
                break;
            }
        }
        return text.toString();
    }

    private static char[] toCharKey(String string) {
        char[] result= string.toCharArray();

        if (result.length == 1) {
            result[0] = (char)(result[0] ^ 57);
        }
        return result;
    }

    private static String xorDecode(char[] chars) {
        char[] xorChars= chars;

        int length = xorChars.length;
        for (int i = 0; (length = length) > i; ++i) {
            char key = 0;
            switch(i % 5) {
            case 0: key=31; break;
            case 1: key=52; break;
            case 2: key=37; break;
            case 3: key=90; break;
            default: key=57; break;
            }
            xorChars[i]= (char)(xorChars[i] ^ key);
        }

        return new String(xorChars).intern();
    }
}
