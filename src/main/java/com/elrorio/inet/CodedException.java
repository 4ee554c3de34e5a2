package com.elrorio.inet;

/**
 * Carries an integer code.
 */
public class CodedException extends BaseExtensionBase {

    private final int code;

    /**
     * Constructor for <code>errorCode</code> argument
     *
     * @param errorCode - error code
     */
    public CodedException(int errorCode) {
        this.code = errorCode;
    }

    /**
     * Returns the error code
     *
     * @return error code
     */
    public int getCode() {
        return code;
    }
}
