/*
 * Checks a key-generation web request before it is acted on. It confirms the length field parses,
 * that the submitted challenge equals a value stored in the HTTP session, and that the file
 * password matches its confirmation. The generic validate entry casts the message to
 * GenerateKeyMessage and delegates. The first two checks write a message into the result and
 * return at once, so later checks are skipped. Message texts come from a static array built once
 * at class load by XOR-transforming character arrays.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;

import java.util.Arrays;

class PublicKeyAuthenticationValidator implements Validator {
    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    public void validate(WebMsg webMsg, ResponseResult result) {
        // The cast throws ClassCastException if any WebMsg other than a GenerateKeyMessage reaches
        // this validator.
        validate((GenerateKeyMessage) webMsg, result);
    }

    public void validate(GenerateKeyMessage msg, ResponseResult result) {
        try {
            // The returned value is discarded; the call is made only so that a
            // NumberFormatException from parsing the length can be caught and reported.
            msg.getLength();
        } catch (NumberFormatException nfe) {
            result.setText(strings[2], false);
            return;
        }

        String schemaField = msg.getChallenge();
        String schemaSessionAttribute = (String) msg.getRequestContext().
                getHttpSessionAttribute(strings[1]);
        // A null challenge always fails here. A non-null challenge also fails when the session
        // attribute is missing, because equals on null returns false.
        if (schemaField == null || !schemaField.equals(schemaSessionAttribute)) {
            result.setText(strings[0], false);
            return;
        }
        // Arrays.equals compares contents element by element and treats two null arrays as equal.
        // A mismatch sets an error key rather than text, and nothing after it runs.
        if (!Arrays.equals(msg.getFilePassword(), msg.getFileConfirmPassword())) {
            result.setErrorKey(strings[3]);
        }
    }

    /**
     * Only one-character inputs are altered: their single char is XORed with 110. Every other
     * length passes through as the fresh array from toCharArray.
     */
    private static char[] toXorChars(String s) {
        char[] tmpChars = s.toCharArray();
        if (tmpChars.length == 1) {
            tmpChars[0] = (char) (tmpChars[0] ^ 110);
        }
        return tmpChars;
    }

    private static String decodeString(char[] input) {
        char[] tmpChars = input;
        // The XOR key is chosen by position modulo 5; for example, index 7 gives 7 % 5 = 2, so
        // that char is XORed with 55. The input array is changed in place.
        for (int i = 0, n = tmpChars.length; i < n; ++i) {
            switch (i % 5) {
                case 0:
                    tmpChars[i] = (char) (tmpChars[i] ^ 76);
                    break;
                case 1:
                    tmpChars[i] = (char) (tmpChars[i] ^ 110);
                    break;
                case 2:
                    tmpChars[i] = (char) (tmpChars[i] ^ 55);
                    break;
                case 3:
                    tmpChars[i] = (char) (tmpChars[i] ^ 44);
                    break;
                default:
                    tmpChars[i] = (char) (tmpChars[i] ^ 110);
            }
        }
        return new String(tmpChars).intern();
    }
}
