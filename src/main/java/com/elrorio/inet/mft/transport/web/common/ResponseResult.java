package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;

/**
 * Outcome of handling a request, holding either a message key with format parameters or literal
 * text, plus a success flag. A new instance counts as success with neither key nor text, so it is
 * not an error.
 */
public class ResponseResult {

    private static final Object[] EMPTY_PARAMS = new Object[0];

    private String key;
    private Object[] params;
    private String text;
    private boolean success;
    public static boolean flag;


    public ResponseResult() {
        key = null;
        params = EMPTY_PARAMS;
        text = null;
        success = true;
    }


    public String getKey() {
        return key;
    }

    public void setErrorKey(String key) {
        setKey(key, EMPTY_PARAMS, false);
    }

    public void setErrorKey(String key, Object param) {
        // Wraps the single parameter in a one-element array before delegating to the array form.
        setErrorKey(key, new Object[]{param});
    }

    public void setErrorKey(String key, Object[] params) {
        setKey(key, params, false);
    }

    public void setSuccessKey(String key) {
        setKey(key, EMPTY_PARAMS, true);
    }

    public void setSuccessKey(String key, Object param) {
        setSuccessKey(key, new Object[]{param});
    }

    public void setSuccessKey(String key, Object[] params) {
        setKey(key, params, true);
    }

    /**
     * The key must pass isValidString and the params must be non-null. The text field is left
     * untouched, so isPlainText stays true after an earlier setText.
     */
    public void setKey(String key, Object[] params, boolean success) {
        Assert.isValidString(key);
        Assert.notNull(params);
        this.key = key;
        this.params = params;
        this.success = success;
    }

    public Object[] getParams() {
        return params;
    }

    public String getText() {
        return text;
    }


    public void setText(String text, boolean success) {
        Assert.isValidString(text);
        this.text = text;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isError() {
        // Needs both failure and some message, so a failure flag with neither key nor text is not
        // reported as an error.
        return !success && (key != null || text != null);
    }

    public boolean isPlainText() {
        return text != null;
    }
}
