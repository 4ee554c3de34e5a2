/*
 * Command event holding one text argument, dispatched to a ResultHandler's onLanguage. Its name is
 * a fixed label, and its parameter text is a second label followed by the text.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedTextEvent extends Command {
	private final String text;
	
	private static final String[] labels = {decodeString(xorChars("")), decodeString(xorChars(""))};

	public NamedTextEvent(ClientSessionContext context, String text) {
		super(context);
		// Only null is refused, so an empty text is accepted, unlike ValidatedTextEvent, which
		// uses isValidString.
		Assert.notNull(text);
		this.text = text;
	}

	public String getText() {
		return text;
	}

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        return labels[1] + text;
    }

	@Override
	protected void accept(EventHandler handler) {
		((ResultHandler) handler).onLanguage(this);
	}

    private static char[] xorChars(final String src)
    {
        final char[] chars = src.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 107;
        return chars;
    }

    /**
     * XORs each character with a key picked by its index modulo 5 and interns the result. Each
     * label is therefore built once, when the class loads.
     */
    private static String decodeString(final char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            switch (i % 5)
            {
                case 0:
                    chars[i] ^= 103;
                    break;
                case 1:
                    chars[i] ^= 113;
                    break;
                case 2:
                    chars[i] ^= 116;
                    break;
                case 3:
                    chars[i] ^= 126;
                    break;
                default:
                    chars[i] ^= 107;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
