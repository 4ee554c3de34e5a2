/*
 * Carries a label string from a source object and, when dispatched, hands itself to the handler's
 * onCreate callback. Its text form is a prefix built once at class load, followed by the label.
 */
package com.elrorio;

public class LabelEvent extends BaseFileEvent
{
	private String label;

	public LabelEvent(Object source, String label)
	{
		super(source);
		this.label = label;
	}

	public String getLabel()
	{
		return this.label;
	}

	@Override
	public void dispatch(EventHandler2 handler)
	{
		if(handler != null)
		{
			// Dispatch goes to onCreate rather than to a label-specific callback, and a null
			// handler is skipped instead of raising an exception.
			handler.onCreate(this);
		}
	}

    private static final String decodedPrefix = decodeString(decodeChars(""));

    @Override
    public String toString()
	{
		return decodedPrefix + this.label;
	}

    private static char[] decodeChars(final String value) {
        final char[] array = value.toCharArray();
        // A one-character input gets this extra XOR here, and decodeString then XORs it again at
        // position 0.
        if (array.length == 1) {
            array[0] ^= 'w';
        }
        return array;
    }

    /**
     * Each character is XORed with a key chosen by its position modulo five. The result is
     * interned, so equal results share one String instance.
     */
    private static String decodeString(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            char c = array[i];
            switch (i % 5) {
                case 0: {
                    c ^= 'C';
                    break;
                }
                case 1: {
                    c ^= 'G';
                    break;
                }
                case 2: {
                    c ^= '8';
                    break;
                }
                case 3: {
                    c ^= '0';
                    break;
                }
                default: {
                    c ^= 'w';
                    break;
                }
            }
            array[i] = c;
        }
        return new String(array).intern();
    }
}
