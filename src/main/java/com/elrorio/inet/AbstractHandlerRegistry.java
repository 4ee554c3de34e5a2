package com.elrorio.inet;

import com.elrorio.util.event.CommonEventContext;

/**
 * Handler registry for type handlers
 */
public abstract class AbstractHandlerRegistry extends CommonEventContext {

    /**
     * Registers the type handlers in the given context, both by type id and by each handled type.
     * @param child the binding to register types under
     * @param codecs the type handlers that will be used to read/write events
     */
    protected void registerHandlers(ClientSessionContext child, PacketCodec codecs[]) {
        final boolean stopAfterFirst = this.stopAfterFirst;
        for (int i=0; i<codecs.length; i++) {
            final PacketCodec codec = codecs[i];
            child.setAttribute(new Integer(codec.getTypeId()), codec);
            final Class types[] = codec.getTypes();
            for (int k=0; k<types.length; k++) {
                child.setAttribute(types[k], codec);
                if (stopAfterFirst) {
                    break;
                }//if
            }//for k
            if (stopAfterFirst) {
                break;
            }//if
        }//for i
    }

    /**
     * Reports an error and disconnects the context.
     * @param context the context in which the error occurred
     * @param errorCode the error code
     * @param error the error message
     */
    protected void reportError(ClientSessionContext context, int errorCode, String error) {
        new EnvironmentVariable(context, errorCode, error, fallback).send();
        context.disconnect();
    }

    private static final char xorKeys[] = {(char)103,(char)97,(char)78,(char)17,(char)82};
    static private final String fallback = xorDecode(toXorChars(""));
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 82;
        }
        return chars;
    }
    private static String xorDecode(char[] chars) {
        for (int i=0, len=chars.length; i<len; i++) {
            final char c = chars[i];
            chars[i] = (char)(c ^ xorKeys[i%xorKeys.length]);
        }//for
        return new String(chars).intern();
    }
    public static boolean stopAfterFirst = false;

}
