/*
 * Holds two independent flags, one for plain HTTP and one for HTTPS, which are set through the
 * constructor or setters and read back through the getters. The text form is a fixed label built
 * once at class load by stringToChars and decodeString, so toString returns the same interned
 * string for every instance.
 */
package com.elrorio.inet.mft.management.descriptors;

public class HttpServiceDescriptor implements TransportServiceDescriptor {
    private boolean httpAllowed;
    private boolean httpsAllowed;


    /**
     * Runs once when the class loads. stringToChars runs first so that decodeString gets the char
     * array it rewrites in place.
     */
    private static final String description = decodeString(
            stringToChars("")
    );
    /**
     * Creates a new Http service descriptor.
     *
     * @param httpAllowed is http allowed.
     * @param httpsAllowed is https allowed
     */
    public HttpServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
        setHttpAllowed(httpAllowed);
        setHttpsAllowed(httpsAllowed);
    }

    /**
     * Creates a new Http service descriptor.
     */
    public HttpServiceDescriptor() {
    }

    public boolean getHttpAllowed() {
        return httpAllowed;
    }
    
    public void setHttpAllowed(boolean httpAllowed) {
        this.httpAllowed = httpAllowed;
    }

    public boolean getHttpsAllowed() {
        return httpsAllowed;
    }
    
    public void setHttpsAllowed(boolean httpsAllowed) {
        this.httpsAllowed = httpsAllowed;
    }

    @Override
    public boolean equals(Object object) {
        // Compares by type only: any two instances are equal whatever their flags, and null or any
        // other type gives false.
        return object instanceof HttpServiceDescriptor;
    }

    @Override
    public String toString() {
        return description;
    }

    private static char[] stringToChars(String s) {
        char chars[] = s.toCharArray();
        // A one-character input gets an extra XOR here, so decodeString then applies its own key
        // on top of this one.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x39);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char chars[]) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
