/*
 * Turns a numeric response code into a MessagingException or one of its subclasses. The two static
 * methods share one code-to-exception mapping. createExceptionFromContext reads the code from the
 * response inside a MessagePairException and attaches that exception as the cause.
 * createExceptionFromCode takes a CodeMessage directly and attaches no cause. Codes 2 and 3 yield
 * NameException and TextException built from the given name, codes 1, 4, 5, 7 and 8 use fixed
 * texts from the string table, and any other code falls back to a supplied message.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.CodeMessage;

/**
 * Maps error codes to exceptions.
 */
public class ErrorMapper {

    /**
     * Creates a new instance of ErrorMapper.
     */
    private ErrorMapper() {

    }

    /**
     * Creates an exception from the code of the response carried by the given exception.
     *
     * @param $messagePairException the exception carrying the response
     * @param $fileName             the name used by the name and text exceptions
     */
    public static MessagingException createExceptionFromContext(MessagePairException $messagePairException,
                                                                String $fileName) {
        MessagingException resultingException = null;

        // The response must be a CodeMessage; any other response type fails this cast with a
        // ClassCastException.
        int errorCode = ((CodeMessage) $messagePairException.getResponse()).getCode();

        // Codes not listed, such as 6 or 0, reach the default branch.
        switch (errorCode) {
            case 1: {
                resultingException =
                        new MessagingException(encodedStrings[6], $messagePairException);
                break;
            }
            case 2: {
                resultingException = new NameException($fileName);
                break;
            }
            case 3: {
                resultingException = new TextException($fileName);
                break;
            }
            case 4: {
                resultingException =
                        new MessagingException(encodedStrings[3], $messagePairException);
                break;
            }
            case 5: {
                resultingException =
                        new MessagingException(encodedStrings[2], $messagePairException);
                break;
            }
            case 7: {
                resultingException =
                        new MessagingException(encodedStrings[5], $messagePairException);
                break;
            }
            case 8: {
                resultingException =
                        new MessagingException(encodedStrings[0], $messagePairException);
                break;
            }
            default:
                // The default branch prefers the carried exception's own message and, only when
                // that is null, uses the same table text as code 4.
                if ($messagePairException.getMessage() != null)
                    resultingException =
                            new MessagingException($messagePairException.getMessage(), $messagePairException);
                else
                    resultingException =
                            new MessagingException(encodedStrings[3],
                                    $messagePairException);
                break;
        }
        return resultingException;
    }

    /**
     * Creates an exception from the code of the given message.
     *
     * @param $codeMessage the message carrying the code
     * @param $fileName    the name or message to use; may be <code>null</code>
     */
    public static MessagingException createExceptionFromCode(CodeMessage $codeMessage,
                                                             String $fileName) {
        MessagingException res = null;

        // This mapping matches createExceptionFromContext code for code, but it attaches no cause,
        // and a null name for codes 2 and 3 is replaced by a table text.
        switch ($codeMessage.getCode()) {
            case 1: {
                res = new MessagingException(encodedStrings[6]);
                break;
            }
            case 2: {
                if ($fileName != null)
                    res = new NameException($fileName);
                else
                    res = new NameException(encodedStrings[4]);
                break;
            }
            case 3: {
                if ($fileName != null)
                    res = new TextException($fileName);
                else
                    res = new TextException(encodedStrings[1]);
                break;
            }
            case 4: {
                res = new MessagingException(encodedStrings[3]);
                break;
            }
            case 5: {
                res = new MessagingException(encodedStrings[2]);
                break;
            }
            case 7: {
                res = new MessagingException(encodedStrings[5]);
                break;
            }
            case 8: {
                res = new MessagingException(encodedStrings[0]);
                break;
            }
            default:
                // For unlisted codes the name parameter is used as the whole message text.
                if ($fileName != null)
                    res = new MessagingException($fileName);
                else
                    res = new MessagingException(encodedStrings[3]);
                break;
        }
        return res;
    }

    // decoding of the obfuscated strings
    private static char[] toXorChars(String $encodedString) {
        final char[] xorChars = $encodedString.toCharArray();
        // Only one-character inputs get this extra XOR with 26. For example, a single char at
        // index 0 is then XORed with 100 in fromXorChars, a net XOR of 26 ^ 100 = 126.
        if (xorChars.length == 1) {
            xorChars[0] ^= 26;
        }
        return xorChars;
    }

    private static String fromXorChars(char[] $xorChars) {
        // result aliases the input array, so the caller's array is overwritten in place.
        final char[] result = $xorChars;
        // Each char is XORed with one of five keys chosen by its index modulo 5, so index 7 uses
        // the key 80.
        for (int i = 0, n = result.length; i < n; i++) {
            result[i] ^= (i % 5 == 0) ? 100 : (i % 5 == 1) ? 15 : (i % 5 == 2) ? 80 : (i % 5 == 3) ? 59 : 26;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(result).intern();
    }

    /**
     * Built once when the class is loaded; the mapping methods read it by index, from 0 to 6.
     */
    private static final String[] encodedStrings = new String[]{fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};
}
