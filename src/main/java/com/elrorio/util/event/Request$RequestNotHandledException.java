package com.elrorio.util.event;

public class Request$RequestNotHandledException extends Request$RequestException {

    private static final String prefix = xorDecode(toXorChars("") );

    public Request$RequestNotHandledException(Request request) {
        super(request);
    }

    public String toString() {
        return prefix + super.toString();
    }

    private static char[] toXorChars(String string) {
        char[] array = string.toCharArray();
        if (array.length == 1)
            array[0] ^= 89;
        return array;
    }

    private static String xorDecode(char[] array) {
        char[] stringArray = array;
        int numberChars = stringArray.length;
        for (int i = 0; i < numberChars; i++) {
            int intChar = stringArray[i];
            switch (i % 5) {
                case 0: intChar ^= 112; break;
                case 1: intChar ^= 122; break;
                case 2: intChar ^= 101; break;
                case 3: intChar ^= 32; break;
                default: intChar ^= 89; break;
            }
            stringArray[i] = (char) intChar;
        }
        return new String(stringArray).intern();
    }

}
