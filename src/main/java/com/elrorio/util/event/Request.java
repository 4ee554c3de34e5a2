package com.elrorio.util.event;

/**
 * A request posted on an {@link EventContext}: the handlers attached for its class are asked
 * in turn until one handles it.
 *
 * @param <H> the handler type of the request
 */
public interface Request<H extends Request.RequestHandler> {

    /**
     * Asks one handler.
     *
     * @return true if the handler handled the request
     */
    boolean accept(H handler, EventContext context) throws RequestException;

    /** Called when no handler handled the request. */
    void onNotHandled() throws RequestException;

    /** Handler of posted requests. */
    interface RequestHandler {
    }

    class RequestException extends Exception {

        private final Request request;
        public static boolean flag;
        private static final String[] messages =
                new String[] {xorDecode(toXorChars("") ), xorDecode(toXorChars("") )};

        protected RequestException(Request request) {
            this(request, null, null);
        }

        public RequestException(Request request, String message) {
            this(request, message, null);
        }

        public RequestException(Request request, String message, Throwable cause) {
            super(message, cause);
            this.request = request;
        }

        public RequestException(Request request, Throwable cause) {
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

    class RequestNotHandledException extends RequestException {

        private static final String prefix = xorDecode(toXorChars("") );

        public RequestNotHandledException(Request request) {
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

}
