/*
 * A function that instantiates a given class through ObjectCreator and turns any exception into a
 * logged warning and a null result. The message passed to the constructor is the log text for
 * every failure, with the exception attached.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.reflection.ObjectCreator;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ObjectCreatorFunction<T>
        extends UnaryFunction<Class, T>
{

    /**
     * Logger name, decoded once when the class loads.
     */
    private static final String loggerName = decode(unmask(""));

    private final String message;

    public ObjectCreatorFunction(String message) {
        this.message = message;
    }

    @Override
    public T evaluate(Class c) {
        try {
            // The cast to T is unchecked, so an instance that is not a T shows up as a
            // ClassCastException only where the result is used.
            return (T) ObjectCreator.create(c);
        } catch (Exception ex) {
            Logger.getLogger(loggerName).log(Level.WARNING, message, ex);
            // Callers receive null instead of the exception, so a null here marks a failed
            // creation.
            return null;
        }
    }

    // Prepares an encoded string constant for decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only single-character inputs get this extra XOR.
            chars[0] ^= 0x36;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        // Each character's key is chosen by its position modulo five.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
