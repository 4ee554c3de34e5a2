package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryFunction;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ClassForName extends UnaryFunction<String, Class> {

    private final boolean rethrowError;
    private final static String[] texts = {decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * Constructs an instance of class <code>ClassForName</code> and allows to specify whether or not
     * the exception should be logged and suppressed.
     * @param rethrowError boolean parameter that will indicate whether RuntimeException should
     * be thrown or not.
     * If (<code>rethrowError == true</code>) exception will be wrapped in
     * <code>RuntimeException</code> and thrown to caller, otherwise this exception will
     * be logged using WARNING Level and <code>null</code> will be returned as a return value.
     * @see {@link #evaluate(String)}. 
     */
    public ClassForName(boolean rethrowError) {
        this.rethrowError = rethrowError;
    }

    /**
     * This method delegates its invocation to <a href="#Class.forName">Class.forName</a> method,
     * but implements an awareness of <code>rethrowError</code> flag (which indicates whether
     * exception thrown from <code>Class.forName</code> should be re-thrown in a form or RuntimeException,
     * or simply suppressed and logged).
     * @param className Name of class passed to <code>Class.forName()</code> method
     * @return <code>Class</code> for name passed if exists, or <code>null</code> if <code>ClassNotFoundException</code>
     * occurs and <code>rethrowError</code> flag is false.
     */
    @Override
    public Class evaluate(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return processError(e);
        }
    }

    private Class processError(ClassNotFoundException e) {
        if (rethrowError) {
            throw new RuntimeException(e);
        } else {
            Logger.getLogger(texts[0]).log(Level.WARNING, texts[1], e);
        }
        return null;
    }

    private static char[] toChars(String input)
    {
        char[]     result   = input.toCharArray();

        if (result.length == 1)
        {
            result[0] ^= 'C';
        }

        return result;
    }

    private static String decode(char[] input)
    {
        int          length;
        int          start;
        char[]       result   = input;

        for (length = result.length, start = 0; length > start; start ++)
        {
            int         i     = start;
            char        value = result[i];
            double      l     = (double)i%5;

            switch ((int)l)
            {
                case 0:
                    value     ^= 0x17;
                    break;

                case 1:
                    value     ^= 0x5D;
                    break;

                case 2:
                    value     ^= 0x57;
                    break;

                case 3:
                    value     ^= 0x03;
                    break;

                default:
                    value     ^= 0x43;
                    break;
            }

            result[i]         = (char)value;
        }

        return new String(result).intern();
    }
}
