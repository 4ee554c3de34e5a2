package com.elrorio.util.event;

public class Request$RequestException extends Exception {

    private final Request request;
    public static boolean flag;
    private static final String[] messages =
            new String[] {xorDecode(toXorChars("") ), xorDecode(toXorChars("") )};

    protected Request$RequestException(Request request) {
        this(request, null, null);
    }

    public Request$RequestException(Request request, String message) {
        this(request, message, null);
    }

    public Request$RequestException(Request request, String message, Throwable cause) {
        super(message, cause);
        this.request = request;
    }

    public Request$RequestException(Request request, Throwable cause) {
        this(request, (cause != null) ? cause.toString() : null, cause);
    }

    public Request getRequest() {
        return request;
    }

    public String toString() {
        return messages[1] + request + messages[0] + super.toString();
    }

    private static char[] toXorChars(String string) {
        char[] array = string.toCharArray();
        if (array.length == 1)
            array[0] ^= 45;
        return array;
    }

    private static String xorDecode(char[] array) {
        char[] stringArray = array;
        int numberChars = stringArray.length;
        for (int i = 0; i < numberChars; i++) {
            int intChar = stringArray[i];
            switch (i % 5) {
                case 0: intChar ^= 124; break;
                case 1: intChar ^= 86; break;
                case 2: intChar ^= 17; break;
                case 3: intChar ^= 89; break;
                default: intChar ^= 45; break;
            }
            stringArray[i] = (char) intChar;
        }
        return new String(stringArray).intern();
    }

}
